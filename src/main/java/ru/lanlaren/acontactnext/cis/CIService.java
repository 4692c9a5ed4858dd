/*
 * Answers caller-information requests for a phone number and sends each reply as a broadcast to
 * the package named in the request. onHandleIntent normalizes the number and handles a reset
 * request or a stored user-review record straight from CisRecordStore. Otherwise it refreshes the
 * daily list of disabled services, then either re-sends the stored record or walks the configured
 * services, applying per-service day and month limits and request spacing, and passes each
 * response to parseResponse. parseResponse writes values into the shared
 * WSResponceParserMethods.getInstance(1) state, which is initialized before a network pass and
 * copied into the reply at the end. For the special service, comments are first condensed into a
 * summary JSON by buildAnnotation and buildCommentText, with the aggregate data read by
 * fetchAggregateInfo.
 */
package ru.lanlaren.acontactnext.cis;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import cis.services.CisUtils;

import app.cis.description.ReviewItem;
import app.cis.description.CisDescription;

import app.calldb.CisRecordStore;

import app.support.CategoryLabels;

import app.util.AppUtils;

import app.calls.CallUtils;

import numbers.NumberUtils;

import prefs.PreferencesProvider;
import prefs.PreferencesEditor;

import sorting.ReviewComparator;

import callinfo.CallInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.lanlaren.acontactnext.webservices.model.AggregateInfo;
import ru.lanlaren.acontactnext.webservices.model.AggregateReview;
import ru.lanlaren.acontactnext.webservices.model.Annotation;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesList;
import ru.lanlaren.acontactnext.webservices.model.WSInternetServicesListItem;
import ru.lanlaren.acontactnext.webservices.model.WSObjectResponseParserListItem;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;
import ru.lanlaren.acontactnext.webservices.model.WSWebResponse;

import parsing.CharMapper;
import parsing.CharPredicate;
import parsing.ParsedWebResponse;
import parsing.SummaryPatterns;

import summarizer.Clause;
import summarizer.TextStats;
import summarizer.Sentence;

//=================================================================================================

@TargetApi(Build.VERSION_CODES.M)
public class CIService extends IntentService
{
  /**
   * startCount grows in onStartCommand when an intent is queued, and processedCount grows when
   * onHandleIntent starts on the worker thread, even for a null intent. Both go out in every reply
   * as intent_count and intent_processed, so their difference is the number of intents queued but
   * not yet started.
   */
  public int                          startCount     = 0;
  public int                          processedCount = 0;
  /**
   * Built once in onCreate and read on every request for the list of services to query.
   */
  public WSInternetServicesList       servicesList;
  /**
   * Holds the records that let a later request for the same normalized number be answered without
   * a network pass.
   */
  public CisRecordStore recordStore;

  /**
   * Maps an exact review text to a replacement before summarizing. The lookup in buildCommentText
   * is an exact string match, so each spelling variant needs its own entry.
   */
  public static final HashMap<String,String> nameAliases = new HashMap<String,String>();

  static
  {
    // Both keys differ only in the separator character and map to the same label.
    nameAliases.put("Тишина-сбросили","Прозвон номеров");
    nameAliases.put("Тишина/сбросили","Прозвон номеров");
  }

  //-----------------------------------------------------------------------------------------------

  public CIService()
  {
    // The name is given to the worker thread, which runs onHandleIntent for one intent at a time.
    super("CIService");
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public final void onCreate()
  {
    super.onCreate();

    // Created once per service instance, so every request handled by this instance reads the same
    // service list.
    servicesList = new WSInternetServicesList(this,"cis");

    // getInstance returns the store shared through the context, and it is used for lookups, saves
    // and the reset request.
    recordStore = CisRecordStore.getInstance(this);
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public final void onDestroy()
  {
    super.onDestroy();
  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs before the intent is queued, so startCount also includes intents that onHandleIntent
    // has not reached yet.
    startCount++;
    return(super.onStartCommand(intent,flags,startId));
  }

  //-----------------------------------------------------------------------------------------------

  public static boolean isSpecialService(int urlHash)
  {
    // The argument is a hash of a service URL from CallUtils.computeHash. A match selects the
    // comment-summary path in parseResponse, the +7 number filter, the 3-second spacing rule and
    // the exemption from day and month limits.
    return(urlHash == -1313556670);
  }

  //-----------------------------------------------------------------------------------------------

  public final void parseResponse(String number, WSInternetServicesListItem item, String responseText,
                                  int urlHash, HashSet<Integer> updatedItems)
  {
    // Особый сервис возвращает комментарии, из которых собирается сводный ответ
    if(isSpecialService(urlHash))
      {
        // "{}" marks that no summary was built. Whatever text holds at the end of this branch
        // replaces responseText, so the parsers below never see this service's raw response, only
        // the summary or "{}".
        String text = "{}";

        JSONObject responseJson = CisUtils.parseJsonObject(responseText);
        if(responseJson != null)
          {
            try
            {
              // Requires a positive comments_count together with a comments array. Each array
              // entry is itself a JSON array handed to ReviewItem, and entries that ReviewItem
              // marks invalid are dropped.
              if(responseJson.has("comments_count") && responseJson.getInt("comments_count") > 0 && responseJson.has("comments"))
              {
                ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
                JSONArray commentsArray = responseJson.getJSONArray("comments");
                for(int j=0;j<commentsArray.length();j++)
                {
                  ReviewItem commentItem = new ReviewItem(commentsArray.getJSONArray(j));
                  if(commentItem.valid)
                    reviewItems.add(commentItem);
                }
                if(reviewItems.size() > 0)
                {
                  // Дочитываем агрегированные комментарии
                  AggregateInfo aggregateInfo = fetchAggregateInfo(number);
                  if(aggregateInfo.getAggregateReviews() != null)
                  {
                    for(int j=0;j<aggregateInfo.getAggregateReviews().size();j++)
                    {
                      ReviewItem reviewItem = new ReviewItem((AggregateReview)aggregateInfo.getAggregateReviews().get(j));
                      if(reviewItem.valid)
                        reviewItems.add(reviewItem);
                    }
                  }

                  // Sorting happens before the split by age, so reviewItems3 and reviewItems6 keep
                  // the comparator's order, and buildCommentText reads items in that order.
                  Collections.sort(reviewItems,new ReviewComparator(2,this));

                  ArrayList<ReviewItem> reviewItems3 = new ArrayList<ReviewItem>();
                  ArrayList<ReviewItem> reviewItems6 = new ArrayList<ReviewItem>();

                  // The same Calendar is moved back twice, so the shifts add up. Today minus 3
                  // months gives date3 and minus 6 months gives date6. Any item after date3 is
                  // also after date6, so reviewItems3 is always a subset of reviewItems6.
                  Calendar calendar = Calendar.getInstance();
                  calendar.add(Calendar.MONTH,-3);
                  Date date3 = calendar.getTime();
                  calendar.add(Calendar.MONTH,-3);
                  Date date6 = calendar.getTime();

                  // The counters start from the totals that the aggregate response reports. Only
                  // items without fromAggregate are added to them in the loop below.
                  int positiveCount = aggregateInfo.getPositive2();
                  int neutralCount = aggregateInfo.getNeutral2();
                  int negativeCount = aggregateInfo.getNegative2();

                  // Index k of categoryCounters counts the items whose categoryId equals
                  // allCategoryIds[k].
                  int categoryCounters[] = new int[CategoryLabels.allCategoryIds.length];
                  for(int j=0;j<CategoryLabels.allCategoryIds.length;j++)
                    categoryCounters[j] = 0;

                  // Разбираем комментарии по свежести и считаем показатели
                  for(int j=0;j<reviewItems.size();j++)
                  {
                    ReviewItem reviewItem = reviewItems.get(j);

                    if(reviewItem.timestamp.after(date3))
                      reviewItems3.add(reviewItem);

                    if(reviewItem.timestamp.after(date6))
                      reviewItems6.add(reviewItem);

                    if(!reviewItem.fromAggregate)
                    {
                      // Rating 0 counts as positive, 1 as neutral and 2 as negative. Any other
                      // value adds to none of the three counters.
                      switch(reviewItem.rating)
                      {
                        case 0:
                          positiveCount++;
                          break;
                        case 1:
                          neutralCount++;
                          break;
                        case 2:
                          negativeCount++;
                          break;
                      }
                    }

                    // Each item counts toward at most one category, the first matching id.
                    // Aggregate items are counted here too, unlike the rating switch above.
                    for(int k=0;k<CategoryLabels.allCategoryIds.length;k++)
                    {
                      if(reviewItem.categoryId == CategoryLabels.allCategoryIds[k])
                      {
                        categoryCounters[k]++;
                        break;
                      }
                    }
                  }

                  // A rating wins only with a strict majority over the other two combined.
                  // Positive 5, neutral 2, negative 2 gives 5 > 4, so rating 0. Positive 4,
                  // neutral 2, negative 2 gives neither side a majority, so the rating stays 1.
                  int rating = 1;
                  if(negativeCount > positiveCount + neutralCount) rating = 2;
                  else
                  if(positiveCount > neutralCount + negativeCount) rating = 0;

                  // 14 is kept when no item matched any category. Because the comparison is
                  // strict, ties go to the lower index, so counters [3,5,5] pick
                  // allCategoryIds[1].
                  int categoryId = 14;
                  int categoryCount = 0;
                  for(int k=0;k<CategoryLabels.allCategoryIds.length;k++)
                  {
                    if(categoryCounters[k] > categoryCount)
                    {
                      categoryCount = categoryCounters[k];
                      categoryId = CategoryLabels.allCategoryIds[k];
                    }
                  }

                  // Fallback order: single-word mode on 3 months, then on 6 months, then full mode
                  // on 3 months, on 6 months, and finally on all items. Single-word mode uses only
                  // fromAggregate items. The last step runs whenever nothing before it produced
                  // text, so annotation is never null below.
                  Annotation annotation = null;

                  if(reviewItems3.size() > 0)
                  {
                    annotation = buildAnnotation(this,reviewItems3,true);
                    if(annotation.isEmpty() && reviewItems6.size() > 0)
                      annotation = buildAnnotation(this,reviewItems6,true);
                  }
                  else
                  if(reviewItems6.size() > 0)
                    annotation = buildAnnotation(this,reviewItems6,true);

                  if((annotation == null || annotation.isEmpty()) && reviewItems3.size() > 0)
                    annotation = buildAnnotation(this,reviewItems3,false);

                  if((annotation == null || annotation.isEmpty()) && reviewItems6.size() > 0)
                    annotation = buildAnnotation(this,reviewItems6,false);

                  if(annotation == null || annotation.isEmpty())
                    annotation = buildAnnotation(this,reviewItems,false);

                  try
                  {
                    // If any put throws, text goes back to "{}" and the special branch passes "{}"
                    // on as the response.
                    JSONObject summaryJson = new JSONObject();
                    summaryJson.put("title",annotation.getTitle());
                    summaryJson.put("positive_counter",positiveCount);
                    summaryJson.put("neutral_counter",neutralCount);
                    summaryJson.put("negative_counter",negativeCount);
                    summaryJson.put("rating",rating);
                    summaryJson.put("category",CategoryLabels.getCategoryLabel(this,categoryId));
                    summaryJson.put("comment",annotation.getComment());
                    text = summaryJson.toString();
                  }
                  catch(Exception e)
                  {
                    text = "{}";
                  }

                }
              }
            }
            catch(Exception e) { }
          }

        // The ids in updatedItems come from the JSON branch below for the service with hash
        // -242646433, during earlier calls in the same request. They are handed to
        // reinitProcessResponceDataItems only when a summary was built, so the position of the
        // services in the list decides whether any ids are there yet.
        if(!"{}".equals(text))
        {
          // Если комментарий найден, заново открываем для обработки уже заполненные элементы
            if(updatedItems.size() > 0)
            {
              WSResponceParserMethods.getInstance(1).reinitProcessResponceDataItems(updatedItems);
            }
        }
          // This assignment runs for the special service whatever the outcome above, including
          // when the JSON could not be parsed.
          responseText = text;
      }

    // Runs for every service, with the special service's text already replaced by its summary.
    ArrayList<WSObjectResponseParserListItem> responseParserListItems = item.getResponseParserList().getResponseParserListItems();

    for(int i=0;i<responseParserListItems.size();i++)
     {
       WSObjectResponseParserListItem responceParserListItem = responseParserListItems.get(i);

       // Parsers that are switched off are skipped, and so are data items that the shared
       // getInstance(1) state already reports as done.
       if(responceParserListItem.isEnableParser() && !WSResponceParserMethods.getInstance(1).isProcessDoneResponseDataItemId(responceParserListItem.getDataItemId()))
         {
           int responseDataItemId   = responceParserListItem.getDataItemId();
           int responseDataType     = responceParserListItem.getDataType();
           int processingMethodId   = responceParserListItem.getProcessingMethodId();
           String regExp            = responceParserListItem.getRegex();
           String emptyRegex        = responceParserListItem.getEmptyRegex();
           String defaultValue      = responceParserListItem.getDefaultValue();
           // Configuration strings store a newline as a backslash followed by n. The regex "\\\\n"
           // matches exactly those two characters, so a configured a\nb becomes a, a line break,
           // then b.
           String connector         = responceParserListItem.getConnector().replaceAll("\\\\n","\n");
           String answerPrefix      = responceParserListItem.getAnswerPrefix().replaceAll("\\\\n","\n");
           String answerPartsSeparator = responceParserListItem.getAnswerPartsSeparator().replaceAll("\\\\n","\n");
           String answerPostfix     = responceParserListItem.getAnswerPostfix().replaceAll("\\\\n","\n");
           boolean isEndParsingIfFound = responceParserListItem.isEndParsingIfFound();

           // Type 1 takes the whole response text, wrapped only in the prefix and postfix.
           if(responseDataType == 1) // Строковый ответ целиком
            {
              WSResponceParserMethods.getInstance(1).setResponseDataItemValue(responseDataItemId,connector,answerPrefix + responseText + answerPostfix,responceParserListItem.getName(),isEndParsingIfFound);
            }
         else
         if(responseDataType == 2) // Разбор строкового ответа
           {
             // An empty regex makes this parser do nothing. Exceptions are caught and logged per
             // item, so one bad regex does not stop the remaining parsers.
             if(regExp.length() > 0)
             try
             {
               StringBuilder outputValue = new StringBuilder();
               CallUtils.parseResponse(this,WSResponceParserMethods.getInstance(1),outputValue,processingMethodId,regExp,responseText,answerPartsSeparator,defaultValue,emptyRegex,answerPrefix,answerPostfix);

               WSResponceParserMethods.getInstance(1).setResponseDataItemValue(responseDataItemId,connector,outputValue.toString(),responceParserListItem.getName(),isEndParsingIfFound);
             }
             catch(Exception e) { Log.e("CIS_CIService",e.toString()); }

           }
         else
         if(responseDataType == 3) // Разбор json ответа
              {
                if(regExp.length() > 0)
                {
                  // Массивы json и regexp заворачиваем в объект с элементом array
                  JSONObject responseJson = CisUtils.parseJsonObject(responseText.charAt(0) == '[' ? "{\"array\":" + responseText + "}" : responseText);
                  JSONObject templateJson = CisUtils.parseJsonObject(regExp.charAt(0) == '[' ? "{\"array\":" + regExp + "}" : regExp);

                  if(responseJson != null && templateJson != null)
                        try
                        {
                          StringBuilder outputValue = new StringBuilder();
                          CallUtils.appendJsonObject(responseJson,templateJson,outputValue);

                          // setResponseDataItemValue returns whether a value was stored.
                          // Successful writes are recorded in updatedItems only for the service
                          // with hash -242646433, and updatedItems is the set that onHandleIntent
                          // shares across all services of one request.
                          if(WSResponceParserMethods.getInstance(1).setResponseDataItemValue(responseDataItemId,connector,outputValue.toString(),responceParserListItem.getName(),isEndParsingIfFound))
                          {
                            if(urlHash == -242646433)
                              updatedItems.add(responseDataItemId);
                          }
                        }
                        catch(Exception e) { Log.e("CIS_CIService",e.toString()); }
                }
              }
         }
     }

  }

  //-----------------------------------------------------------------------------------------------

  @Override
  public final void onHandleIntent(Intent callIntent)
  {
    // requester and the number are read before the null check, and processedCount is incremented
    // first, so a null intent still counts as processed.
    String requester = (callIntent != null ? callIntent.getStringExtra("requester") : null);

    processedCount++;

    String rawNumber = (callIntent != null ? callIntent.getStringExtra("number") : null);

    boolean hasNumber = !TextUtils.isEmpty(rawNumber);

    // Normalization runs only for a non-empty number. The normalized value is used for lookups,
    // filters, URLs and storage, while the raw value is echoed back as number.
    String number = (hasNumber ? NumberUtils.normalizeNumber(this,rawNumber) : rawNumber);

    String country = NumberUtils.getCountryCode(this,number);
    String region = NumberUtils.getRegionName(this,number);

    // numberLength is the length of the normalized number and is checked against each service's
    // minimum and maximum in the main loop.
    int numberLength = (hasNumber ? number.length() : 0);

    if(callIntent == null)
      return;

    String packageName = callIntent.getStringExtra("package");
    // Without a package there is no target for the reply broadcast, so the request ends without an
    // answer.
    if(TextUtils.isEmpty(packageName))
     return;

    // request_duration in each reply is measured from this moment.
    long requestTime = System.currentTimeMillis();

    String id = callIntent.getStringExtra("callid");
    String tag = callIntent.getStringExtra("tag");
    boolean isOnline = callIntent.getBooleanExtra("inetavailable",false);
    boolean forceRequest = callIntent.getBooleanExtra("forcerequest",false);
    boolean onlyReadFlag = callIntent.getBooleanExtra("only",false);
    boolean withYacbData = callIntent.getBooleanExtra("hasyacbdata",false);

    // The parcelable is read only when hasyacbdata is set. It is attached to the reply through
    // CisDescription.putOciData and never stored by this method.
    CallInfo yacbCallInfo = (withYacbData ? (CallInfo)callIntent.getParcelableExtra("yacbdata") : null);

    // Если есть признак сброса, сбрасываем сохраненные ответы и отправляем ответ обратно

    if("reset".equals(rawNumber))
    {
      // The literal number "reset" deletes the stored records that are not user reviews, then
      // replies at once with "reset" in both number fields and data_valid set to true.
      recordStore.deleteNonUserReviews();

      Intent resultIntent = new Intent("ru.lanlaren.cisservice");
      resultIntent.setPackage(packageName);
      resultIntent.putExtra("number","reset");
      resultIntent.putExtra("numbere164","reset");
      resultIntent.putExtra("callid",id);
      resultIntent.putExtra("tag",tag);
      resultIntent.putExtra("inetavailable",isOnline);
      resultIntent.putExtra("requester",requester);
      resultIntent.putExtra("protocol_version","2");
      long requestDuration = System.currentTimeMillis() - requestTime;
      resultIntent.putExtra("request_time",requestTime);
      resultIntent.putExtra("request_duration",requestDuration);

      resultIntent.putExtra("data_valid",true);
      resultIntent.putExtra("response_cashed",false);
      resultIntent.putExtra("intent_count",startCount);
      resultIntent.putExtra("intent_processed",processedCount);

      try
      {
        this.sendBroadcast(resultIntent);
      }
      catch(Exception e)
            {
              Log.e("CIS_CIService",e.toString());
            }

      return;
    }

    // forcerequest wins over the only flag, so a forced request always allows the network pass.
    if(forceRequest)
      onlyReadFlag = false;

    // Сначала проверяем, нет ли уже сохраненного ответа

    Intent resultIntent = null;

    if(hasNumber)
      {
        // The reply intent is aimed at the requesting package before fillIntent adds any stored
        // extras.
        resultIntent = new Intent("ru.lanlaren.cisservice");
        resultIntent.setPackage(packageName);

        // fillIntent fills resultIntent from the store and returns false when nothing is stored for this
        // number.
        if(!recordStore.fillIntent(resultIntent,number))
          resultIntent = null;
        else
        if("2".equals(resultIntent.getStringExtra("protocol_version")) && CisDescription.isUserReviewIntent(resultIntent))
          {
            long replyTime = System.currentTimeMillis() - requestTime;

            resultIntent.putExtra("number",rawNumber);
            resultIntent.putExtra("numbere164",number);
            resultIntent.putExtra("callid",id);
            resultIntent.putExtra("tag",tag);
            resultIntent.putExtra("inetavailable",true);
            resultIntent.putExtra("requester",requester);
            resultIntent.putExtra("request_duration",replyTime);

            resultIntent.putExtra("data_valid",true);
            resultIntent.putExtra("response_cashed",false);
            resultIntent.putExtra("captcharequest",false);
            resultIntent.putExtra("intent_count",startCount);
            resultIntent.putExtra("intent_processed",processedCount);

            try
            {
              this.sendBroadcast(resultIntent);
            }
            catch(Exception e)
            {
              Log.e("CIS_CIService",e.toString());
            }

            return;
        }
      }

    // The "cis_limits" preferences hold the disabled-service set, the per-service day and month
    // counters and the last request times. One editor is used for the whole request and committed
    // at several points.
    PreferencesProvider sharedPref = PreferencesProvider.getPreferences(Context.MODE_PRIVATE,this,"cis_limits");
    PreferencesEditor spEditor = sharedPref.edit();

    HashSet<Integer> disabledServices = new HashSet<Integer>();

    // Если доступен интернет, получаем свежий список исключенных из списка сервисов
    // не чаще 1 раза в сутки

    if(isOnline)
    {
      // Locale.US keeps the digits ASCII, and the yyyyMMdd string changes once per calendar day,
      // so comparing it with the stored value limits the disabled-list fetch to once a day.
      String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

      String lastDate = sharedPref.getString("disabled_services_last_date","");
      Set<String> stringSet = sharedPref.getStringSet("disabled_services_set",new HashSet<String>());

      // The stored set is loaded only when online. Offline, disabledServices stays empty, and the
      // main loop below also requires isOnline.
      for(String s : stringSet)
        disabledServices.add(Integer.parseInt(s));

      // A failed fetch leaves serviceList null, so neither the date nor the set is written and the
      // next online request retries. A valid text that is not a JSON array gives an empty list,
      // which clears the set and marks the day as done. Array entries that are not integers are
      // skipped.
      if(!lastDate.equals(currentDate))
      {
        ArrayList<Integer> serviceList = new ArrayList<Integer>();

        StringBuilder url = new StringBuilder(CisUtils.getReviewsUrl());
        url.append("/v2/process/disabled");

        WSWebResponse wsWebResponce = CisUtils.httpGet(url.toString(),1000,5000,null);
        if(wsWebResponce.isValidResultText())
        {
          String responseText = wsWebResponce.getResult();

          JSONArray disabledArray = CisUtils.parseJsonArray(responseText);
          if(disabledArray != null)
          {
            for(int i=0;i<disabledArray.length();i++)
              try
              {
                serviceList.add(disabledArray.getInt(i));
              }
              catch(Exception e) { }
          }
        }
        else
          serviceList = null;

        if(serviceList != null)
        {
          disabledServices = new HashSet<Integer>();
          disabledServices.addAll(serviceList);

          stringSet = new HashSet<String>();

          for(Integer i : disabledServices)
            stringSet.add(i.toString());

          spEditor.putString("disabled_services_last_date",currentDate);
          spEditor.putStringSet("disabled_services_set",stringSet);
          spEditor.commit();
        }
      }
    }

    // Если есть сохраненный ответ и запрос не принудительный, проверяем протокол

    if(resultIntent != null && !forceRequest && "2".equals(resultIntent.getStringExtra("protocol_version")))
    {
      // Если требуется повторный запрос и доступен интернет, перебираем подходящие сервисы

      if(resultIntent.getBooleanExtra("needrerequest",false))
        if(isOnline && number != null)
        {
          int numberE164Length = number.length();
          if(numberE164Length != 0 && isOnline)
            {
              // This resets the same shared parser state that the full pass uses.
              WSResponceParserMethods.getInstance(1).initProcessResponceDataItems();
              ArrayList<WSInternetServicesListItem> servicesListItems = servicesList.getServicesListItems();
              if(servicesListItems != null && servicesListItems.size() > 0)
              {
                for(int i=0;i<servicesListItems.size();i++)
                {
                  WSInternetServicesListItem item = servicesListItems.get(i);
                  if(item != null && item.isChecked())
                  {
                    // Отфильтровываем номера по префиксу, стране и региону
                    if(NumberUtils.isValidNumber(this,number) && (numberE164Length >= item.getMinNumberLength() && (item.getMaxNumberLength() <= 0 || numberE164Length <= item.getMaxNumberLength())) && !NumberUtils.isFilteredByPrefix(item.getNumberPrefix(),number) && !NumberUtils.isFilteredByCountry(item.getCountryCode(),country) && !NumberUtils.isFilteredByRegion(item.getRegionNames(),region))
                    {
                      if(!TextUtils.isEmpty(item.getUrl()))
                      {
                        // The URL hash identifies a service both in the disabled list from the
                        // server and in the fixed comparisons below.
                        int urlHash = CallUtils.computeHash(item.getUrl());

                        if(urlHash == -1531422240)
                          continue;
                        else
                        {
                          if(disabledServices.contains(urlHash))
                            continue;
                        }

                        if(isSpecialService(urlHash))
                        {
                          // The special service is used only for numbers in country RU that start
                          // with +7 and are 12 characters long, that is +7 followed by 10 digits.
                          if(!"RU".equals(country) || !(number.startsWith("+7") && number.length() == 12))
                            continue;
                        }

                        // Проверяем наличие настроек парсера ответа
                        if(item.getResponseParserList() != null && item.getResponseParserList().getResponseParserListItems() != null && item.getResponseParserList().getResponseParserListItems().size() != 0)
                        {
                          if(WSResponceParserMethods.getInstance(1).hasAllowedResponseDataItems(item.getResponseParserList().getResponseParserListItems()))
                          {
                            String urlStr = NumberUtils.buildUrl(item.getUrl(),number);

                            Patterns.WEB_URL.matcher(urlStr).matches();
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }

      // The stored intent is reused as the reply, so only the per-request extras below are
      // overwritten.
      if(withYacbData)
        CisDescription.putOciData(resultIntent,yacbCallInfo);

      resultIntent.putExtra("number",rawNumber);
      resultIntent.putExtra("numbere164",number);
      resultIntent.putExtra("callid",id);
      resultIntent.putExtra("tag",tag);
      resultIntent.putExtra("inetavailable",isOnline);
      resultIntent.putExtra("requester",requester);
      long requestDuration = System.currentTimeMillis() - requestTime;
      resultIntent.putExtra("request_duration",requestDuration);

      resultIntent.putExtra("data_valid",true);
      // request_time is not set here, so the reply carries whatever value the stored record put
      // into the intent.
      resultIntent.putExtra("response_cashed",true);
      resultIntent.putExtra("captcharequest",false);
      resultIntent.putExtra("intent_count",startCount);
      resultIntent.putExtra("intent_processed",processedCount);

      try
      {
        this.sendBroadcast(resultIntent);
      }
      catch(Exception e)
            {
              Log.e("CIS_CIService",e.toString());
            }

      return;
    }

    // dataIsValid becomes true as soon as any service returns a valid result text, whether or not
    // a parser then extracts a value from it.
    boolean dataIsValid = false;

    // Called before the first parseResponse of this request. putResponseDataItemsResultsToIntent
    // reads the same instance when the reply is built.
    WSResponceParserMethods.getInstance(1).initProcessResponceDataItems();

    ArrayList<WSInternetServicesListItem> servicesListItems = servicesList.getServicesListItems();

    // With the only flag set, and not overridden by forcerequest, no service is queried and the
    // reply is built from the stored record alone.
    if(!onlyReadFlag)
      if(isOnline && hasNumber && servicesListItems != null && servicesListItems.size() > 0)
        {
          // Passed as updatedItems to every parseResponse call, so ids recorded for one service
          // are visible when a later service is parsed.
          HashSet<Integer> processedItems = new HashSet<Integer>();

          // Each flag lets the spacing rules wait at most once per intent, before the first
          // request of that kind.
          boolean firstRequest = true;
          boolean firstCrawlerRequest = true;

          for(int i=0;i<servicesListItems.size();i++)
            {
              WSInternetServicesListItem item = servicesListItems.get(i);
              if(item != null && item.isChecked())
                {
                  // Отфильтровываем номера по префиксу, стране и региону
                  if(NumberUtils.isValidNumber(this,number) && (numberLength >= item.getMinNumberLength() && (item.getMaxNumberLength() <= 0 || numberLength <= item.getMaxNumberLength())) && !NumberUtils.isFilteredByPrefix(item.getNumberPrefix(),number) && !NumberUtils.isFilteredByCountry(item.getCountryCode(),country) && !NumberUtils.isFilteredByRegion(item.getRegionNames(),region))
                    {
                      if(!TextUtils.isEmpty(item.getUrl()))
                     {
                            // Same filters as the rerequest walk above. Services are tried in list
                            // order, and a skipped one does not stop the loop.
                            int urlHash = CallUtils.computeHash(item.getUrl());

                            if(urlHash == -1531422240)
                       continue;
                     else
                     {
                          if(disabledServices.contains(urlHash))
                       continue;
                     }

                      if(isSpecialService(urlHash))
                      {
                        if(!"RU".equals(country) || !(number.startsWith("+7") && number.length() == 12))
                          continue;
                      }

                      // Проверяем наличие настроек парсера ответа
                      if(item.getResponseParserList() != null && item.getResponseParserList().getResponseParserListItems() != null && item.getResponseParserList().getResponseParserListItems().size() != 0)
                            if(isSpecialService(urlHash) || WSResponceParserMethods.getInstance(1).hasAllowedResponseDataItems(item.getResponseParserList().getResponseParserListItems()))
                              {
                                // buildUrl puts the normalized number into the service's URL
                                // template.
                                StringBuilder urlStr = new StringBuilder(NumberUtils.buildUrl(item.getUrl(),number));

                                // For this one service, a device language other than Russian adds
                                // ?lang=en.
                                if(urlHash == -242646433 && getResources().getConfiguration().locale != null && !"ru".equals(getResources().getConfiguration().locale.getLanguage()))
                                  urlStr.append("?lang=en");

                                // URLs that Patterns.WEB_URL rejects are skipped, and request
                                // method 2 is allowed only when CallUtils.canSendPost accepts the
                                // item.
                                if(Patterns.WEB_URL.matcher(urlStr).matches())
                                  if((item.getRequestMethod() != 2) || CallUtils.canSendPost(item))
                                    {
                                      // Дневные и месячные лимиты запросов к сервису

                                      if(!isSpecialService(urlHash) && urlHash != -242646433 && item.getDayLimit() > 0)
                                      {
                                        // Counters are kept per service under keys built from
                                        // getUrlForPrefKey. A request is counted before it is
                                        // sent, so attempts count as well. With a limit of 3, the
                                        // first three requests of a day get counts 1 to 3, the
                                        // fourth sees 3 >= 3 and is skipped, and a new day starts
                                        // again at 1.
                                        String newDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                                        String date = sharedPref.getString("last_date_value_" + item.getUrlForPrefKey(),"");
                                        long counter = sharedPref.getLong("last_date_count_" + item.getUrlForPrefKey(),0);

                                      if(date.equals(newDate))
                                      {
                                        if(counter >= item.getDayLimit())
                                          continue;

                                          spEditor.putLong("last_date_count_" + item.getUrlForPrefKey(),++counter);
                                      }
                                        else
                                          {
                                            date = newDate;
                                            counter = 1;

                                            spEditor.putString("last_date_value_" + item.getUrlForPrefKey(),date);
                                            spEditor.putLong("last_date_count_" + item.getUrlForPrefKey(),counter);
                                            }
                                      }

                                      if(!isSpecialService(urlHash) && urlHash != -242646433 && item.getMonthLimit() > 0)
                                        {
                                          // Same scheme as the daily limit, with a yyyyMM key, so
                                          // the count restarts when the month changes.
                                          String newDate = new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
                                          String date = sharedPref.getString("last_month_value_" + item.getUrlForPrefKey(),"");
                                          long counter = sharedPref.getLong("last_month_count_" + item.getUrlForPrefKey(),0);

                                          if(date.equals(newDate))
                                          {
                                            if(counter >= item.getMonthLimit())
                                              continue;

                                            spEditor.putLong("last_month_count_" + item.getUrlForPrefKey(),++counter);
                                          }
                                          else
                                              {
                                                date = newDate;
                                                counter = 1;

                                                spEditor.putString("last_month_value_" + item.getUrlForPrefKey(),date);
                                                spEditor.putLong("last_month_count_" + item.getUrlForPrefKey(),counter);
                                              }
                                        }

                                      // Шейпер особого сервиса на 3 секунды
                                        if(isSpecialService(urlHash))
                                        {
                                          // If less than 3000 ms have passed since the stored
                                          // time, the thread sleeps until 3200 ms have passed. A
                                          // delta of 1000 sleeps 2200, and a delta of zero or
                                          // less, as after a clock change, sleeps the full 3200.
                                          if(firstCrawlerRequest)
                                          {
                                            long lastRequestTimeCfa = sharedPref.getLong("last_request_time_cfa",0);
                                            long delta = System.currentTimeMillis() - lastRequestTimeCfa;
                                            if(delta < 3000)
                                              try
                                                {
                                                if(delta > 0)
                                                  SystemClock.sleep(3200 - delta);
                                                  else
                                                    SystemClock.sleep(3200);
                                                }
                                              catch(Exception e)
                                                {
                                                Log.e("MNPService",e.toString());
                                              }

                                            // The time is committed right away, so the next intent
                                            // measures from this request even if this one fails
                                            // later.
                                            spEditor.putLong("last_request_time_cfa",System.currentTimeMillis());
                                            spEditor.commit();
                                            firstCrawlerRequest = false;
                                          }
                                        }
                                      else
                                      // Шейпер всех остальных сервисов
                                        if(firstRequest)
                                        {
                                          // Unlike the special-service rule, any gap under 1000 ms
                                          // sleeps a full 1000 ms: a gap of 900 still waits 1000.
                                          long lastRequestTime = sharedPref.getLong("last_request_time",0);
                                          if(System.currentTimeMillis() - lastRequestTime < 1000)
                                            try
                                            {
                                              SystemClock.sleep(1000);
                                            }
                                          catch(Exception e)
                                          {
                                            Log.e("MNPService",e.toString());
                                          }

                                          spEditor.putLong("last_request_time",System.currentTimeMillis());
                                          spEditor.commit();
                                          firstRequest = false;
                                        }

                                      // The shapers commit only before the first request; this
                                      // writes the day and month counters of every request.
                                      spEditor.commit();

                                        ParsedWebResponse wsWebResponseParsed;

                                        // requestWebResponse may return null, which is checked
                                        // below. Only the special service's response is normalized
                                        // as JSON before the text normalization.
                                        if(isSpecialService(urlHash))
                                        {
                                          if((wsWebResponseParsed = CallUtils.requestWebResponse(this,urlStr.toString(),urlHash,item,number)) != null)
                                        {
                                            if(wsWebResponseParsed.response != null)
                                          wsWebResponseParsed.response.normalizeJson();
                                        }
                                      }
                                        else
                                        wsWebResponseParsed = CallUtils.requestWebResponse(this,urlStr.toString(),urlHash,item,number);

                                      if(wsWebResponseParsed != null)
                                      {
                                        WSWebResponse wsWebResponse = wsWebResponseParsed.response;
                                        // Only a valid result text is normalized, optionally
                                        // saved, parsed and counted toward dataIsValid.
                                        if(wsWebResponse.isValidResultText())
                                          {
                                            wsWebResponse.normalizeText();

                                              if(!isSpecialService(urlHash) && urlHash != -242646433)
                                              {
                                                JSONObject settingsJson;

                                                // A store_to_file flag in the service's JSON
                                                // settings writes the raw response under
                                                // callerid_services_files in the app's external
                                                // files directory. The name part gets 27 minus the
                                                // number length, so a 12-character number leaves 15
                                                // characters, and the number part gets 45. A
                                                // timestamp to the minute separates the files.
                                                if((settingsJson = CisUtils.parseJsonObject(item.getJsonSettings())) != null)
                                                if(CisUtils.optJsonBoolean(settingsJson,"store_to_file"))
                                                {
                                                  StringBuilder fileName = new StringBuilder(getExternalFilesDir(null).toString());

                                                  if(fileName.charAt(fileName.length() - 1) != '/') fileName.append('/');
                                                  fileName.append("callerid_services_files/");
                                                  fileName.append(AppUtils.sanitizeFileName(27 - number.length(),item.getName()));
                                                  fileName.append('_');
                                                  fileName.append(new SimpleDateFormat("yyyy-MM-dd--HH-mm").format(new Date()));
                                                  fileName.append('_');
                                                  fileName.append(AppUtils.sanitizeFileName(45,number));

                                                  CisUtils.writeTextFile(new java.io.File(fileName.toString()),wsWebResponse.getResult());
                                                }
                                            }

                                              // All services of this request share processedItems
                                              // through this call.
                                              parseResponse(number,item,wsWebResponse.getResult(),urlHash,processedItems);

                                            dataIsValid = true;
                                          }
                                      }
                                    }
                          }
                        }
                      }
                    }
                }
        }

    try
     {
        boolean dataIsValidRegistered = false;
        // resultIsCashed is true when a stored record existed but was not returned earlier, for
        // example on a forced request or a protocol other than 2. Fresh values are then added on
        // top of the stored extras.
        boolean resultIsCashed = (resultIntent != null);

        if(!resultIsCashed)
        {
       resultIntent = new Intent("ru.lanlaren.cisservice");
       resultIntent.setPackage(packageName);
          resultIsCashed = false;
      }

       resultIntent.putExtra("number",rawNumber);
        resultIntent.putExtra("numbere164",number);
        resultIntent.putExtra("callid",id);
      resultIntent.putExtra("tag",tag);
        // inetavailable is reported as true only when at least one service returned valid data in
        // this pass.
        resultIntent.putExtra("inetavailable",isOnline && dataIsValid);
        resultIntent.putExtra("requester",requester);
      resultIntent.putExtra("protocol_version","2");

        long requestDuration = System.currentTimeMillis() - requestTime;
        resultIntent.putExtra("request_duration",requestDuration);

        // Three cases: fresh data gives data_valid true and a new request_time; no fresh data but
        // a stored record gives data_valid true, response_cashed true and the stored request_time;
        // neither gives data_valid false.
        if(dataIsValid)
        {
          resultIntent.putExtra("request_time",requestTime);
          resultIntent.putExtra("response_cashed",false);
          dataIsValidRegistered = true;
        }
        else
          if(resultIsCashed)
        {
          resultIntent.putExtra("response_cashed",true);
          dataIsValidRegistered = true;
        }
        else
        {
          resultIntent.putExtra("request_time",requestTime);
          resultIntent.putExtra("response_cashed",false);
          dataIsValidRegistered = dataIsValid;
        }

        resultIntent.putExtra("data_valid",dataIsValidRegistered);
        // needrerequest is cleared, so a record saved from this intent will not ask for another
        // rerequest.
        resultIntent.putExtra("needrerequest",false);

        resultIntent.putExtra("captcharequest",false);

        // Copies every value the parsers stored during this pass into the reply.
        WSResponceParserMethods.getInstance(1).putResponseDataItemsResultsToIntent(resultIntent);

        if(withYacbData)
          CisDescription.putOciData(resultIntent,yacbCallInfo);

        resultIntent.putExtra("intent_count",startCount);
        resultIntent.putExtra("intent_processed",processedCount);

        try
        {
          this.sendBroadcast(resultIntent);
        }
    catch(Exception e)
    {
       Log.e("CIS_CIService",e.toString());
    }

     // The record is saved only after fresh data arrived, and under the normalized number. That
     // matches the key fillIntent uses for lookups, while the broadcast already sent carried the
     // raw number.
     if(dataIsValid)
      {
       resultIntent.putExtra("number",number);

       recordStore.saveFromIntent(resultIntent);
      }
     }
     catch(Exception e)
       {
         // An exception before sendBroadcast means no reply is sent for this intent, and one after
         // it only skips the save.
         Log.e("CIS_CIService",e.toString());
       }
   }

  /**
   * Builds a title and a comment from the given reviews. The title uses mode 3 on review titles
   * and falls back to comments, and the text uses mode 5 on comments with the title passed in as
   * excluded text. An empty list gives an annotation with an empty title and comment.
   */
  public static Annotation buildAnnotation(Context context, ArrayList<ReviewItem> reviewItems, boolean singleWordTitle)
  {
    Annotation annotation;
    if(reviewItems.size() > 0)
    {
      String title = buildCommentText(context,reviewItems,singleWordTitle,true,3,null);
      // Some items have only a comment, so a title built from titles alone can be empty.
      if(TextUtils.isEmpty(title))
        title = buildCommentText(context,reviewItems,singleWordTitle,false,3,null);

      // The title is passed as excludedText, so mode 5 prefers a phrase that differs from it,
      // ignoring case.
      String text = buildCommentText(context,reviewItems,singleWordTitle,false,5,title);

      Pattern filterPattern = SummaryPatterns.LINK_OR_EMAIL;

      // Text that matches LINK_OR_EMAIL is passed through SummaryPatterns.strip, for the title and
      // the comment each.
      if(!TextUtils.isEmpty(title) && filterPattern.matcher(title).find())
        title = SummaryPatterns.strip(title);

      if(!TextUtils.isEmpty(text) && filterPattern.matcher(text).find())
        text = SummaryPatterns.strip(text);

      // When title and comment are the same non-empty string, only the title is kept.
      if(title != null && text != null && title.length() > 0 && text.length() > 0 && title.equals(text))
        text = "";

      annotation = new Annotation(title,text);
    }
    else
      annotation = new Annotation("","");

    return(annotation);
  }

  /**
   * Collects review texts that pass the filters into Sentences, scores them and returns the text
   * picked by autoClauseMode. An unknown mode, or no usable text, gives an empty string, which
   * callers treat as no result.
   */
  public static String buildCommentText(Context context, ArrayList<ReviewItem> reviewItems, boolean singleWordTitle, boolean buildTitle, int autoClauseMode, String excludedText)
  {
    ArrayList<Sentence> sentences = new ArrayList<Sentence>();

    StringBuilder stringBuilder = new StringBuilder();

    // The TextStats state is static and reset on each call, so scores do not carry over between
    // calls.
    TextStats.loadStopWords(context);

    TextStats.wordCounts = new HashMap<>();
    TextStats.termWeights = new HashMap<>();

    TextStats.sentenceCount = 0;

    // The label lets the rule-violation search below skip the whole review from inside its inner
    // loop.
    items:
    for(int i=0;i<reviewItems.size();i++)
    {
      ReviewItem reviewItem = reviewItems.get(i);
      // In single-word mode only fromAggregate items are used, so a list without them yields an
      // empty result.
      if(singleWordTitle && !reviewItem.fromAggregate)
        continue;

      String text = buildTitle ? reviewItem.title : reviewItem.comment;

      // Aliases are applied before the empty and moderator checks.
      if(!TextUtils.isEmpty(text) && nameAliases.containsKey(text))
        text = nameAliases.get(text);

      if(TextUtils.isEmpty(text)) continue;

      String lowercaseText = text.toLowerCase();

      // The match is on the lowercased text, so any capitalization of the word skips the review.
      if(lowercaseText.contains("модератор")) continue;

        // Длинные тексты без подходящих символов пропускаем
        if(text.length() > 20)
      {
        // Texts longer than 20 characters are kept only if some character, mapped by CharMapper,
        // passes CharPredicate. Below API level N the check is skipped and every long text is
        // kept. Texts of 20 characters or fewer are never checked.
        if(TextUtils.isEmpty(text) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !text.chars().mapToObj(new CharMapper()).anyMatch(new CharPredicate()))
          continue;
      }

        // Пропускаем сообщения о нарушении правил
        if(!TextUtils.isEmpty(lowercaseText))
      {
        // Looks for the 8-character stem нарушени followed by правил. In "нарушение правил" the
        // gap is 2, which is at most 3, so the review is dropped. With "нарушение всех правил" the
        // gap is 7 with two spaces, which gives 5, so the search moves on and the review is kept.
        int startIndex = 0;
        while(true)
        {
          int violationIndex = lowercaseText.indexOf("нарушени",startIndex);
          if(violationIndex < 0)
            break;

          startIndex = violationIndex + 8;
          if(startIndex >= lowercaseText.length())
            break;

          int rulesIndex = lowercaseText.indexOf("правил",startIndex);
          if(rulesIndex < 0)
            break;

          int spaceCount = 0;
          for(int k=startIndex;k<rulesIndex;k++)
            {
              char c = lowercaseText.charAt(k);
              if(c == ' ') spaceCount++;
            }
          // A single space is not subtracted: "нарушение правил" scores 2, not 1.
          if(spaceCount == 1) spaceCount = 0;
          if((rulesIndex - violationIndex - 8 - spaceCount) <= 3)
            continue items;
        }
      }

        // String.replace is literal here, so a stored backslash followed by n becomes a line
        // break.
        text = text.replace("\\n","\n");

      Sentence sentence = new Sentence(text);

      if(!sentence.empty)
      sentences.add(sentence);
    }

    Clause[] clauses;

    if(sentences.size() > 0)
    {
      // Scores are computed only after every usable review has been turned into a Sentence.
      for(Sentence sentence : sentences)
        sentence.computeScores();

      // Modes 4, 7 and 8 join the top 10, 5 or 3 sentences chosen by selectSentences.
      switch(autoClauseMode)
        {
        case 4:
        case 7:
        case 8:
          int clausesCount;
          switch(autoClauseMode)
            {
          case 7:
            clausesCount = 5;
            break;
          case 8:
            clausesCount = 3;
            break;
          case 4:
            clausesCount = 10;
            break;
          default:
            clausesCount = 0;
            break;
            }

          for(Sentence sentence : Sentence.selectSentences(sentences,clausesCount))
            stringBuilder.append(sentence.text);
          break;

        case 5:
        case 6:
          // Only a full set of three clauses produces output. Example for mode 5 with the top
          // three phrases B, C, D and excluded text A: the result is "D (B)". If D equals A
          // ignoring case, the result is "B (C)". Mode 6 gives the same main phrase without the
          // parenthesis.
          clauses = Clause.findTopThree(Sentence.collectClauses(sentences));
          if(clauses != null && clauses.length == 3)
            {
        if(excludedText != null && clauses[2] != null && !excludedText.equalsIgnoreCase(clauses[2].getPhrase()))
      {
                if(clauses[2] != null)
                  {
                    stringBuilder.append(clauses[2].getPhrase());
                    if(autoClauseMode == 5 && clauses[0] != null )
                      stringBuilder.append(" (").append(clauses[0].getPhrase()).append(')');
                }
                  else
                    if(clauses[0] != null)
                    {
                      stringBuilder.append(clauses[0].getPhrase());
                      if(autoClauseMode == 5 && clauses[1] != null)
                      stringBuilder.append(" (").append(clauses[1].getPhrase()).append(')');
                    }
                }
              else
                if(clauses[0] != null)
                  {
                    // A null excludedText, as in title building, always takes this branch.
                    stringBuilder.append(clauses[0].getPhrase());
                    if(autoClauseMode == 5 && clauses[1] != null)
                      stringBuilder.append(" (").append(clauses[1].getPhrase()).append(')');
                }
                else
                if(clauses[2] != null)
                  {
                    stringBuilder.append(clauses[2].getPhrase());
                    if(autoClauseMode == 5 && clauses[1] != null)
                      stringBuilder.append(" (").append(clauses[1].getPhrase()).append(')');
                    }


            }
          break;

        case 3:
          // Mode 3 returns the title of the single best clause, which buildAnnotation uses for the
          // annotation title.
          Clause mainClause = Clause.findBest(Sentence.collectClauses(sentences));
          if(mainClause != null)
            stringBuilder.append(mainClause.getTitle());
          break;
      }
    }

    // The builder is returned as built, so an unmatched mode or no sentences give an empty string.
    return(stringBuilder.toString());
  }

  /**
   * Asks the reviews server for the aggregate record of the number, which is appended to the path
   * exactly as given. An invalid response yields an empty AggregateInfo rather than null.
   */
  public static AggregateInfo fetchAggregateInfo(String msisdn)
  {
    StringBuilder url = new StringBuilder(CisUtils.getReviewsUrl());
    url.append("/v2/aggregate/");
    url.append(msisdn);

    WSWebResponse wsWebResponce = CisUtils.httpGet(url.toString(),1000,5000,null);

    if(wsWebResponce.isValidResultText())
      return(new AggregateInfo(CisUtils.parseJsonObject(wsWebResponce.getResult())));

    return(new AggregateInfo());
  }
}
