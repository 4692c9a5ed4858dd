/*
 * Collects values pulled out of web-service responses into a list of response data items for one
 * of two modes, and reports on that list. getInstance(1) builds items for contact name, rating
 * counts, notes and user data. getInstance(0) builds items for the ported-to operator, the
 * operator and the region. Callers first reset items with initProcessResponceDataItems or
 * reinitProcessResponceDataItems. They then pass extracted text to setResponseDataItemValue, which
 * strips tags, shortens operator and region names and appends the text to any earlier value.
 * Results are read back by id, checked for completion, or copied into an Intent, and every caller
 * of the same instance shares this item state.
 */
package ru.lanlaren.acontactnext.webservices.model;

import android.content.Intent;
import android.text.TextUtils;

import callutil.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WSResponceParserMethods {

	// ID элементов данных ответа.
	
	public static final int DATA_ITEM_DISPLAY_NAME = 1;
	/**
	 * Ids 1 to 16 appear only in the list built for processing type 1.
	 */
	public static final int DATA_ITEM_COMPANY = 2;
	public static final int DATA_ITEM_RATING_COUNT_POSITIVE = 3;
	public static final int DATA_ITEM_RATING_COUNT_NEGATIVE = 4;
	public static final int DATA_ITEM_RATING_COUNT_NEUTRAL = 5;
	public static final int DATA_ITEM_PHONE_NUMBER = 6;
	public static final int DATA_ITEM_PHONE_LABEL = 7;
	public static final int DATA_ITEM_NOTES = 8;
	public static final int DATA_ITEM_NICKNAME = 9;
	public static final int DATA_ITEM_GEOINFO = 10;
	public static final int DATA_ITEM_USERDATA1 = 11;
	public static final int DATA_ITEM_USERDATA2 = 12;
	public static final int DATA_ITEM_USERDATA3 = 13;
	public static final int DATA_ITEM_USERDATA4 = 14;
	public static final int DATA_ITEM_USERDATA5 = 15;
	public static final int DATA_ITEM_RATING = 16;
	
	/**
	 * Ids 101 to 103 appear only in the type 0 list, and only these get name shortening in
	 * setResponseDataItemValue.
	 */
	public static final int DATA_ITEM_OPERATOR = 101;
	public static final int DATA_ITEM_REGION = 102;
	public static final int DATA_ITEM_MOVED2OPERATOR = 103;

	// Возможные средства обработки поисковой выдачи.
	public static final int PROCESSING_METHOD_ALL_RESULTS = 1;
	/**
	 * isReviewsProcessingMethod treats values 3 to 8 as review methods, and the type 0 list offers
	 * only this method.
	 */
	public static final int PROCESSING_METHOD_FIRST_RESULT = 2;
	public static final int PROCESSING_METHOD_TITLE_FROM_REVIEWS = 3;
	public static final int PROCESSING_METHOD_TOP_REVIEWS_10 = 4;
	public static final int PROCESSING_METHOD_BEST_REVIEW_FULL = 5;
	public static final int PROCESSING_METHOD_BEST_REVIEW_SHORT = 6;
	public static final int PROCESSING_METHOD_TOP_REVIEWS_5 = 7;
	public static final int PROCESSING_METHOD_TOP_REVIEWS_3 = 8;

	// Типы обрабатываемых данных.
	public static final int DATA_TYPE_TEXT = 1;
	/**
	 * Offered in both modes; the constructor adds all three whatever the processing type.
	 */
	public static final int DATA_TYPE_REGEX = 2;
	public static final int DATA_TYPE_JSON = 3;
	
	/**
	 * Set only by the type 1 constructor; when a rating count arrives, this item gets the default
	 * "-1" if it has no value yet.
	 */
	WSResponceDataItem responceDataItemRating;

	/**
	 * The lazy ".+?" ends each match at the nearest '>', so "<b>x</b>" becomes "x". '.' does not
	 * match a line break, so a tag split across lines is left in place.
	 */
	private static final Pattern REMOVE_TAGS = Pattern.compile("<.+?>");

	/**
	 * Each instance is created on the first getInstance call for its type and reused after that.
	 */
	private static WSResponceParserMethods instanceMNP = null;
	private static WSResponceParserMethods instanceCIS = null;

	/**
	 * Filled by the constructor. Lookups by id take the first item with a matching methodId, and
	 * the array getters keep this order.
	 */
	private List<WSResponceDataItem> dataItems = new ArrayList<WSResponceDataItem>();
	private List<WSSpanDataItem> dataTypes;
	/**
	 * Kept in insertion order, which is not numeric order, so a position in this list is not a
	 * method id.
	 */
	private List<WSSpanDataItem> processingMethods = new ArrayList<WSSpanDataItem>();

	/**
	 * Заполнение в {@link #dataItems} значения, полученного и обработанного обработчиком.
	 * 
	 * @param dataItemId - ID обработчика
	 * @param separator - разделитель, который используется для добавления к имевшимся данным в {@link #dataItems}
	 * @param textToProcess - текст выдачи обработчика c HTML-тэгами
	 * @param titleToProcess - заголовок (ключевой текст)
	 * @param isProcessDone - обработан ли текст.
	 *               Если true, то значение дальше уже не будет обрабатываться.
	 * @return true - если удалось добавить в {@link #dataItems}
	 */
	public boolean setResponseDataItemValue(int dataItemId, String separator, String textToProcess, String titleToProcess, boolean isProcessDone) {
		// Удаляем тэги.
		textToProcess = removeTags(textToProcess);
		// Only the first item whose methodId matches is updated; with no match the loop ends and
		// the method returns false.
		for(WSResponceDataItem webServiceResponseParserListItem: dataItems) {
			if(webServiceResponseParserListItem.methodId == dataItemId)	{
				// Only the operator and region ids get their text rewritten; other ids keep the
				// tag-stripped text as it is.
				switch(dataItemId) {
					// Приведение названия оператора к короткому виду.
					case DATA_ITEM_OPERATOR:
					case DATA_ITEM_MOVED2OPERATOR:
						// Очистка данных.
						if(!TextUtils.isEmpty(textToProcess)) {
							// When the text has quotes, the name is taken between the first and
							// second double quotes; e.g. ПАО "МегаФон" gives МегаФон.
							int carrierStartIndex = textToProcess.indexOf('"');
							if(carrierStartIndex >= 0) {
								carrierStartIndex++;
								int carrierEndIndex = textToProcess.indexOf('"', carrierStartIndex);
								// Without a closing quote, the break leaves the outer switch and
								// the whole tag-stripped text is stored unchanged.
								if(carrierEndIndex >= carrierStartIndex)
									textToProcess = textToProcess.substring(carrierStartIndex, carrierEndIndex).replace(" - ", "-");
								else
									// Нет закрывающей кавычки.
									break;

								// Название из кавычек, без организационно-правовой формы.
								switch (textToProcess) {
									// Known names become short brand names; a name not listed is
									// stored as it was extracted.
									case "Межрегиональный ТранзитТелеком":
										textToProcess = "МТТ";
										break;
									case "Компания ТрансТелеКом":
										textToProcess = "ТТК";
										break;
									case "Вымпел-Коммуникации":
									case "ВымпелКом":
										textToProcess = "Билайн";
										break;
									case "МобильныеТелеСистемы":
									case "Мобильные ТелеСистемы":
										textToProcess = "МТС";
										break;
									case "МегаФон":
										textToProcess = "МегаФон";
										break;
									case "Теле2-Санкт-Петербург":
									case "Т2 Мобайл":
									case "АКОС":
										textToProcess = "Теле2";
										break;
									case "Скартел":
										textToProcess = "Yota";
										break;
									case "К-телеком":
										textToProcess = "Win mobile";
										break;
									case "КТК ТЕЛЕКОМ":
										textToProcess = "Волна мобайл";
										break;
									case "ЕКАТЕРИНБУРГ-2000":
										textToProcess = "МОТИВ";
										break;
								}
							} else {
								// Полное название с организационно-правовой формой.
								switch (textToProcess) {
									case "Межрегиональный ТранзитТелеком":
										textToProcess = "МТТ";
										break;
									case "АО Компания ТрансТелеКом":
										textToProcess = "ТТК";
										break;
									case "ПАО Вымпел-Коммуникации":
									case "ПАО ВымпелКом":
									case "ПАО Вымпел - Коммуникации":
										textToProcess = "Билайн";
										break;
									case "ЗАО АКОС":
									case "АО Теле2-Санкт-Петербург":
									case "ООО Т2 Мобайл":
										textToProcess = "Теле2";
										break;
									case "ПАО МобильныеТелеСистемы":
									case "ПАО Мобильные ТелеСистемы":
										textToProcess = "МТС";
										break;
									case "ООО КТК ТЕЛЕКОМ":
										textToProcess = "Волна мобайл";
										break;
									case "ООО Скартел":
										textToProcess = "Yota";
										break;
									case "ПАО МегаФон":
										textToProcess = "МегаФон";
										break;
									case "ООО К-телеком":
										textToProcess = "Win mobile";
										break;
									case "ООО ЕКАТЕРИНБУРГ-2000":
										textToProcess = "МОТИВ";
										break;
								}
							}
						}
						break;
					// Region text is rewritten step by step, and the specific names come before
					// the generic "область" → "обл." rule. For example, "г.
					// Санкт-Петербург|Ленинградская область" becomes "СПб, Лен.обл.".
					case DATA_ITEM_REGION:
						// Очистка данных.
						textToProcess = textToProcess.
								replace(" - ", "-").
								replace("|", ", ").
								replace("г. ", "").
								replace(" * ", " и ").
								replace("город ", "").
								replace("автономный округ", "АО").
								replace("Республика ", "").
								replace("Московская область", "МО").
								replace("Московская обл.", "МО").
								replace("Санкт-Петербург", "СПб").
								replace("Ленинградская область", "Лен.обл.").
								replace("Ленинградская обл.", "Лен.обл.").
								replace("область", "обл.")
						;
						break;
				}
				// A value that is empty after cleaning is not stored and the loop goes on; with no
				// other item of this id the method returns false.
				if(!TextUtils.isEmpty(textToProcess)) {
					// Текущее (предыдущее) значение.
					String currentValue = webServiceResponseParserListItem.getValue();
					// A non-empty earlier value is passed with the separator to
					// QueryBuilder.concat, and the new text is appended to that result. An empty
					// earlier value is replaced by the new text.
					webServiceResponseParserListItem.setValue(
							(!TextUtils.isEmpty(currentValue)?QueryBuilder.concat(currentValue, separator) : "") + textToProcess);
					// Название.
					if (!TextUtils.isEmpty(titleToProcess)) {
						// Titles add up as a comma-joined list, and a title already contained in
						// the current one is skipped; e.g. "Отзывы" then "Рейтинг" gives "Отзывы,
						// Рейтинг", and "Отзывы" again changes nothing.
						String currentTitle = webServiceResponseParserListItem.getTitle();
						if (!titleToProcess.equals(currentTitle)) {
							if (!TextUtils.isEmpty(currentTitle)) {
								if (!currentTitle.contains(titleToProcess)) {
									// Добавление наименования.
									titleToProcess = currentTitle + ", " + titleToProcess;
									webServiceResponseParserListItem.setTitle(titleToProcess);
								}
							} else {
								// Установка наименования.
								webServiceResponseParserListItem.setTitle(titleToProcess);
							}
						}
					}
					// The flag from the latest call overwrites the earlier one, so a call with
					// false makes a finished item pending again.
					webServiceResponseParserListItem.setProcessDone(isProcessDone);
					// Получен счётчик оценок: если оценка ещё не получена, ставится значение по умолчанию.
					if (dataItemId == DATA_ITEM_RATING_COUNT_POSITIVE ||
							dataItemId == DATA_ITEM_RATING_COUNT_NEGATIVE || dataItemId == DATA_ITEM_RATING_COUNT_NEUTRAL) {
						// The whole accumulated count value is parsed, not just the new part. Text
						// that is not a plain integer, such as two counts joined by a separator,
						// returns true without touching the rating.
						int rating;
						try {
							rating = Integer.valueOf(webServiceResponseParserListItem.getValue());
						} catch (Exception e) {
							// Значение не является числом.
							return true;
						}
						// A count of zero or more marks a rating that has no value yet as done
						// with "-1", so hasAllowedResponseDataItems stops treating the rating as
						// pending.
						if (rating >= 0 && !responceDataItemRating.isProcessDone()) {
							// Оценка по умолчанию.
							responceDataItemRating.setValue("-1");
							responceDataItemRating.setProcessDone(true);
						}
					}

					return true;
				}
			}
		}
		// Reached when this instance has no item with the id, or when the cleaned text is empty.
		return false;
	}

	/**
	 * Установка значений в указанных позициях списка {@link #dataItems} в исходное состояние -
	 * неполученное значение, пустой текст.
	 *
	 * @param dataItemIds Set<Integer> ID ответов
	 */
	public void reinitProcessResponceDataItems(Set<Integer> dataItemIds) {
		// Items whose ids are not in the set keep their value, title and done flag.
		for (WSResponceDataItem webServiceResponseParserListItem : dataItems) {
			if (dataItemIds.contains(webServiceResponseParserListItem.methodId)) {
				webServiceResponseParserListItem.setProcessDone(false);
				webServiceResponseParserListItem.setValue("");
				webServiceResponseParserListItem.setTitle("");
			}
		}
	}
	/**
	 * Установка значений в указанной позиции списка {@link #dataItems} в исходное состояние -
	 * неполученное значение, пустой текст.
	 *
	 * @param dataItemId int ID ответа
	 */
	public void reinitProcessResponceDataItems(int dataItemId) {
		// Every item with this id is reset, not just the first one.
		for (WSResponceDataItem webServiceResponseParserListItem : dataItems) {
			if (dataItemId == webServiceResponseParserListItem.methodId) {
				webServiceResponseParserListItem.setProcessDone(false);
				webServiceResponseParserListItem.setValue("");
				webServiceResponseParserListItem.setTitle("");
			}
		}
	}

	/**
	 * @param processingType
	 *            - 1: данные о контакте, рейтинг и отзывы;
	 *            - 0: для определения мобильного оператора и региона
	 */
	public WSResponceParserMethods(int processingType) {
		// Any other processingType leaves dataItems and processingMethods empty but still fills
		// dataTypes.
		if (processingType == 1) {
			dataItems.add(new WSResponceDataItem("Display name", DATA_ITEM_DISPLAY_NAME, "di_displayname", "t_displayname"));
			dataItems.add(new WSResponceDataItem("Nickname", DATA_ITEM_NICKNAME, "di_nickname", "t_nickname"));
			dataItems.add(new WSResponceDataItem("Company", DATA_ITEM_COMPANY, "di_company", "t_company"));
			dataItems.add(new WSResponceDataItem("Phone number", DATA_ITEM_PHONE_NUMBER, "di_phonenumber", "t_phonenumber"));
			dataItems.add(new WSResponceDataItem("Phone label", DATA_ITEM_PHONE_LABEL, "di_phonelabel", "t_phonelabel"));
			dataItems.add(new WSResponceDataItem("Geo info", DATA_ITEM_GEOINFO, "di_geoinfo", "t_geoinfo"));
			// The rating item is also kept in responceDataItemRating so that
			// setResponseDataItemValue can give it a default when a count arrives.
			dataItems.add(responceDataItemRating = new WSResponceDataItem("Rating Value", DATA_ITEM_RATING, "di_rating", "t_rating"));
			dataItems.add(new WSResponceDataItem("Positive Rating Count", DATA_ITEM_RATING_COUNT_POSITIVE, "di_positive_count", "t_positive_count"));
			dataItems.add(new WSResponceDataItem("Neutral Rating Count", DATA_ITEM_RATING_COUNT_NEUTRAL, "di_neutral_count", "t_neutral_count"));
			dataItems.add(new WSResponceDataItem("Negative Rating Count", DATA_ITEM_RATING_COUNT_NEGATIVE, "di_negative_count", "t_negative_count"));
			dataItems.add(new WSResponceDataItem("Notes", DATA_ITEM_NOTES, "di_notes", "t_notes"));
			dataItems.add(new WSResponceDataItem("User Data 1", DATA_ITEM_USERDATA1, "di_userdata1", "t_userdata1"));
			dataItems.add(new WSResponceDataItem("User Data 2", DATA_ITEM_USERDATA2, "di_userdata2", "t_userdata2"));
			dataItems.add(new WSResponceDataItem("User Data 3", DATA_ITEM_USERDATA3, "di_userdata3", "t_userdata3"));
			dataItems.add(new WSResponceDataItem("User Data 4", DATA_ITEM_USERDATA4, "di_userdata4", "t_userdata4"));
			dataItems.add(new WSResponceDataItem("User Data 5", DATA_ITEM_USERDATA5, "di_userdata5", "t_userdata5"));
			// The spinner order lists the best-review methods (5, 6) before the top-review ones
			// (4, 7, 8), so the list index differs from the method id.
			processingMethods.add(new WSSpanDataItem("All results", PROCESSING_METHOD_ALL_RESULTS));
			processingMethods.add(new WSSpanDataItem("First result", PROCESSING_METHOD_FIRST_RESULT));
			processingMethods.add(new WSSpanDataItem("Title from reviews", PROCESSING_METHOD_TITLE_FROM_REVIEWS));
			processingMethods.add(new WSSpanDataItem("Best review (full)", PROCESSING_METHOD_BEST_REVIEW_FULL));
			processingMethods.add(new WSSpanDataItem("Best review (short)", PROCESSING_METHOD_BEST_REVIEW_SHORT));
			processingMethods.add(new WSSpanDataItem("Top reviews (10)", PROCESSING_METHOD_TOP_REVIEWS_10));
			processingMethods.add(new WSSpanDataItem("Top reviews (5)", PROCESSING_METHOD_TOP_REVIEWS_5));
			processingMethods.add(new WSSpanDataItem("Top reviews (3)", PROCESSING_METHOD_TOP_REVIEWS_3));
		} else if (processingType == 0) { // для определения мобильного оператора
			dataItems.add(new WSResponceDataItem("Moved to operator", DATA_ITEM_MOVED2OPERATOR, "moved2operator", "t_moved2operator"));
			dataItems.add(new WSResponceDataItem("Operator", DATA_ITEM_OPERATOR, "operator", "t_operator"));
			dataItems.add(new WSResponceDataItem("Region", DATA_ITEM_REGION, "region", "t_region"));
			processingMethods.add(new WSSpanDataItem("First result", PROCESSING_METHOD_FIRST_RESULT));
		}

		// Created in both modes with the same three entries.
		dataTypes = new ArrayList<WSSpanDataItem>();
		dataTypes.add(new WSSpanDataItem("Text", DATA_TYPE_TEXT));
		dataTypes.add(new WSSpanDataItem("Regex", DATA_TYPE_REGEX));
		dataTypes.add(new WSSpanDataItem("JSON", DATA_TYPE_JSON));
	}

	/**
	 * Type 1 and type 0 each keep their own instance, and any other type returns null.
	 */
	public static WSResponceParserMethods getInstance(int processingType) {
		if (processingType == 1) {
			if (instanceCIS == null)
				instanceCIS = new WSResponceParserMethods(processingType);
			
			return instanceCIS;
		} else if (processingType == 0) {
			if (instanceMNP == null) {
				instanceMNP = new WSResponceParserMethods(processingType);
			}
			return instanceMNP;
		}
		return null;
	}

	/**
	 * Возвращается текст, очищенный от тэгов, если text содержит символы.
	 */
	public static String removeTags(String text) {
		// Null and empty input come back unchanged, so the matcher never gets null.
		if(text == null || text.length() == 0)
			// Текст не обрабатываем.
			return text;
		Matcher m = REMOVE_TAGS.matcher(text);
		return m.replaceAll("");
	}

	/**
	 * Returns the instance's own list, so a change made by a caller is seen by every user of this
	 * singleton.
	 */
	public List<WSSpanDataItem> getDataTypes() {
		return dataTypes;
	}

	/**
	 * The array is a copy of the list at call time, in list order.
	 */
	public WSSpanDataItem[] getDataTypesArray() {
		return (WSSpanDataItem[]) dataTypes.toArray(new WSSpanDataItem[dataTypes.size()]);
	}

	public List<WSSpanDataItem> getProcessingMethods() {
		return processingMethods;
	}

	public List<WSResponceDataItem> getResponceDataItems() {
		return dataItems;
	}
	
	public WSResponceDataItem[] getResponceDataItemsArray() {
		return (WSResponceDataItem[]) dataItems.toArray(new WSResponceDataItem[dataItems.size()]);
	}

	public WSSpanDataItem[] getResponceProcessingMethodsArray() {
		return (WSSpanDataItem[]) processingMethods
				.toArray(new WSSpanDataItem[processingMethods.size()]);
	}

	/**
	 * Возвращает значение, полученное одним или несколькими методами
	 * в {@link #dataItems}, по дескриптору обработчика.
	 * 
	 * @param dataItemId ID обработчика
	 * @return значение, полученное методами (через разделители), или null, если обработчик не найден
	 */
	public String getResponseDataItemValue(int dataItemId) {
		// Returns null only for an unknown id; after a reset a known item returns "".
		for(WSResponceDataItem responceDataItem: dataItems) {
			if(responceDataItem.methodId == dataItemId)
				return responceDataItem.getValue();
		}
		return null;
	}
	/**
	 * Проверка наличия необработанных данных, для которых в allowedDataItems есть непустой обработчик.
	 *  @param allowedDataItems список имеющихся и разрешённых для обработки данных.
	 * @return true, есть значения для обработки
	 */
	public boolean hasAllowedResponseDataItems(ArrayList<WSObjectResponseParserListItem> allowedDataItems) {
		// Returns true on the first item that is not done and has a non-empty allowed handler with
		// the same id. An empty handler for a pending item does not count.
		for(WSResponceDataItem responceDataItem: dataItems) {
			// Значение ещё не обработано.
			if(!responceDataItem.isProcessDone())
				for (WSObjectResponseParserListItem allowedDataItem : allowedDataItems)
					if (allowedDataItem.getDataItemId() == responceDataItem.methodId) {
						// Обработку через обработчик позволено осуществить.
						if(!allowedDataItem.isEmpty())
							// Шаблон имеет команды для обработки.
							return true;
					}
		}
		return false;
	}
	/**
	 * Инициализация работы с полученной выдачей:
	 * пустая строка в {@link #dataItems} для приёма значения,
	 * индикация неоконченной обработки.
	 */
	public void initProcessResponceDataItems() {
		// Resets every item in this instance; call it before a new response so that
		// setResponseDataItemValue does not append to old values.
		for (WSResponceDataItem webServiceResponseParserListItem : dataItems) {
			webServiceResponseParserListItem.setProcessDone(false);
			webServiceResponseParserListItem.setValue("");
			webServiceResponseParserListItem.setTitle("");
		}
	}

	/**
	 * @param dataItemId ID элемента данных
	 * @return Метод обработки данных обработан, данные получены
	 */
	public boolean isProcessDoneResponseDataItemId(int dataItemId) {
		// An id missing from this instance's list counts as done; e.g. DATA_ITEM_OPERATOR on the
		// type 1 instance returns true.
		for(WSResponceDataItem responceDataItem: dataItems) {
			if(responceDataItem.methodId == dataItemId)
				return responceDataItem.isProcessDone();
		}
		return true;
	}

	/**
	 * Проверка наличия данных в dataItems.
	 * @return true - нет данных
	 */
	public boolean isResponseDataItemsResultsEmpty() {
		// Checks only the values; a title with no value does not make the result non-empty.
		for(WSResponceDataItem responceDataItem: dataItems) {
			if(!TextUtils.isEmpty(responceDataItem.getValue()))
				return false;
		}
		return true;
	}
	/**
	 * Проверка, относится ли метод обработки к обработке отзывов.
	 */
	public boolean isReviewsProcessingMethod(int dataItemId) {
		// Only ids 3 to 8 return true, so "All results" (1) and "First result" (2) do not count as
		// review methods.
		switch(dataItemId) {
			case PROCESSING_METHOD_TITLE_FROM_REVIEWS:
				return true;
			case PROCESSING_METHOD_TOP_REVIEWS_10:
				return true;
			case PROCESSING_METHOD_TOP_REVIEWS_5:
				return true;
			case PROCESSING_METHOD_TOP_REVIEWS_3:
				return true;
			case PROCESSING_METHOD_BEST_REVIEW_FULL:
				return true;
			case PROCESSING_METHOD_BEST_REVIEW_SHORT:
				return true;
		}
		return  false;
	}
	/**
	 * Передача параметров, полученных при web-поиске, в интент.
	 *
	 * @param intent данные интента
	 */
	public void putResponseDataItemsResultsToIntent(Intent intent) {
		// Each non-empty value is put under the item's tag, e.g. "di_rating", and its title under
		// the title tag, e.g. "t_rating". A title is written only when its value is.
		for(WSResponceDataItem responceDataItem: dataItems) {
			if(!TextUtils.isEmpty(responceDataItem.getValue())) {
				intent.putExtra(responceDataItem.getTag(), responceDataItem.getValue());
				// Название значения.
				if(!TextUtils.isEmpty(responceDataItem.getTitle()))
					intent.putExtra(responceDataItem.getTitleTag(), responceDataItem.getTitle());
			}
		}
	}
}
