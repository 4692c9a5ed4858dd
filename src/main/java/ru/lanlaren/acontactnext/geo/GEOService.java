/*
 * Answers phone-number lookup requests sent as intents. Each request carries a number and a reply
 * package, and the service broadcasts back a region, an operator name and a mobile flag for that
 * number. Short Russian service numbers starting with 1 are looked up first in a built-in table.
 * Other numbers are parsed with libphonenumber against the user's default region and described by
 * its offline geocoder and carrier mapper. Every reply also echoes the started and handled intent
 * counters, and it goes only to the package named in the request.
 */
package ru.lanlaren.acontactnext.geo;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

import ru.lanlaren.whosenumber.R;

import numbers.NumberUtils;

import app.calls.CallUtils;

@TargetApi(Build.VERSION_CODES.M)
public class GEOService extends IntentService {
	/**
	 * Counts onStartCommand calls, while intentProcessed counts onHandleIntent calls. At reply
	 * time their difference is the number of requests queued but not yet begun.
	 */
	public int intentCount=0;
	public int intentProcessed=0;
	public GEOService() {
		super("GEOService");
	}
	@Override
	public final void onCreate() {
		super.onCreate();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		// Incremented before delegating, so the count already includes the intent being queued.
		intentCount++;
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public final void onHandleIntent(Intent intent) {
		intentProcessed++;
		// The number is read and normalized before the intent and package checks, so a request
		// that is then dropped still costs a normalization.
		String number = intent!=null?intent.getStringExtra("number"):null;
		boolean hasNumber = !TextUtils.isEmpty(number);
		String normalized = hasNumber ? NumberUtils.normalizeNumber(this, number) : number;
			// Requests with no intent or no reply package get no broadcast, although
			// intentProcessed has already been incremented.
			if (intent == null) return;
			String packageName = intent.getStringExtra("package");
			if (TextUtils.isEmpty(packageName)) return;

		String callId = intent.getStringExtra("callid");
		String tag = intent.getStringExtra("tag");

		// These empty defaults are what the reply carries when no data is found, alongside
		// data_valid false.
		String providerName = "", region = "";
       {
			boolean dataValid=false;
			boolean mobile = false;
			if (hasNumber) {	
				//geo
				String localService = shortServiceName(normalized);
				if (!TextUtils.isEmpty(localService)) {
					region = getString(R.string.local_number);
					providerName = localService;
					dataValid=true;
				}
				else {
					PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
					PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();
					Locale locale = this.getResources().getConfiguration().locale;
					String userRegion = NumberUtils.getDefaultRegion(this, locale);
					int userCountryCode = phoneUtil.getCountryCodeForRegion(userRegion);
					Phonenumber.PhoneNumber phoneNumber = null;
					try {
						// Numbers in international form are parsed without a default region. Any
						// other number is read as national to the region derived from the current
						// locale.
						if (normalized.startsWith("+")) {
							phoneNumber = phoneUtil.parse(normalized, "");
						} else {
							phoneNumber = phoneUtil.parse(normalized, userRegion);
						}
					} catch (NumberParseException e) {
					}
					// A parse failure leaves phoneNumber null, so unparsable and invalid numbers both reply
					// with data_valid false.
					if (phoneNumber != null && phoneUtil.isValidNumber(phoneNumber)) {
						region = geocoder.getDescriptionForValidNumber(phoneNumber, locale);
						String countryName = getCountryName(phoneUtil, phoneNumber, locale);
						if (TextUtils.isEmpty(region)) {
							region = TextUtils.isEmpty(countryName) ? "" : countryName;
						} else if (!TextUtils.isEmpty(countryName) && (userCountryCode != phoneNumber.getCountryCode()) && (!region.contains(countryName))) {
							region += ", " + countryName;
						}
						PhoneNumberToCarrierMapper carrierMapper = PhoneNumberToCarrierMapper.getInstance();
						// ismobile is only computed when a carrier mapper is available, and
						// otherwise stays false.
						if (carrierMapper != null) {
							providerName = carrierMapper.getNameForNumber(phoneNumber, locale);
							mobile = isMobile(phoneUtil, phoneNumber);
						}
						dataValid = true;
					}
				}
			}
			try {
				// The broadcast is limited to the requesting package by setPackage. The callid and
				// tag are passed back unchanged so the caller can match the reply to its request.
				Intent reply = new Intent("ru.lanlaren.geoservice");
				reply.setPackage(packageName);
				reply.putExtra("number", number);
				reply.putExtra("callid", callId);
				reply.putExtra("tag", tag);
				reply.putExtra("protocol_version", "3");
				reply.putExtra("operator", providerName);
				reply.putExtra("region", region);
				reply.putExtra("ismobile", mobile);
				reply.putExtra("data_valid", dataValid);
				reply.putExtra("intent_count", intentCount);
				reply.putExtra("intent_processed", intentProcessed);
				// Any exception while sending is swallowed, so a failed reply leaves no trace.
				sendBroadcast(reply);
				} catch (Exception e) { }
		}

	}
	/**
	 * The country name of a valid number in the given locale: the display name of the region
	 * the number is valid in, or "" when no region is known.
	 */
	public static String getCountryName(PhoneNumberUtil phoneUtil, Phonenumber.PhoneNumber phoneNumber, Locale locale) {
		String regionCode = phoneUtil.getRegionCodeForNumber(phoneNumber);
		// In libphonenumber, "ZZ" marks an unknown region and "001" marks non-geographic numbers,
		// so neither yields a country name.
		return regionCode == null || "ZZ".equals(regionCode) || "001".equals(regionCode)
				? "" : new Locale("", regionCode).getDisplayCountry(locale);
	}

	/**
	 * The number types the carrier mapper counts as mobile.
	 */
	public static boolean isMobile(PhoneNumberUtil phoneUtil, Phonenumber.PhoneNumber phoneNumber) {
		PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(phoneNumber);
		// FIXED_LINE_OR_MOBILE counts as mobile because the library cannot tell the two apart for
		// such numbers.
		return type == PhoneNumberUtil.PhoneNumberType.MOBILE
				|| type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE
				|| type == PhoneNumberUtil.PhoneNumberType.PAGER;
	}

	// Returns the name of a Russian short service number, or null if the number is not one
	String shortServiceName(String number) {
		if (TextUtils.isEmpty(number)) return null;
		number = CallUtils.normalizeNumber(number);
		// The table is skipped entirely when NumberUtils.isGeocodingEnabled returns false, or when
		// normalization leaves nothing.
		if (TextUtils.isEmpty(number) || !NumberUtils.isGeocodingEnabled(this)) return null;
		// Only numbers of three to five characters, all of them digits, are looked up.
		if (number==null||number.length()<3||number.length()>5) return null;
		if (number.charAt(0)!='1') return null;
		for(int i=0; i<number.length(); i++) {
			char c=number.charAt(i);
			if (c<'0'||c>'9') return null;
		}
		// The first three digits select the entry: "1234" uses "123", and "102" is its own prefix.
		String prefix=number.length()!=3?number.substring(0,3):number;
		String name=null;
		// Some prefixes also restrict the length. "100" must be exact, "116" and "118" need five
		// digits, "117" allows at most four, and 130 to 137 need exactly four. For example, "1301"
		// is named, but "130" and "13012" return null.
		switch(prefix) {
			case "100": if (number.length()==3) name="Служба точного времени"; break;
			case "101": name="Служба пожарной охраны и служба реагирования в чрезвычайных ситуациях"; break;
			case "102": name="Полиция"; break;
			case "103": name="Служба скорой медицинской помощи"; break;
			case "104": name="Аварийная служба газовой сети"; break;
			case "110": name="Информационно-справочная служба администрации субъекта Российской Федерации"; break;
			case "111": if (number.length()>=4) name="Информационно-справочная служба, служба социального назначения субъекта Российской Федерации"; break;
			case "112": name="Единый номер вызова экстренных оперативных служб";  break;
			case "113": name="Информационно-справочная служба администрации муниципального образования"; break;
			case "114": if (number.length()>=4) name="Информационно-справочная служба, служба социального назначения муниципального образования"; break;
			case "115": name="Единая служба поддержки граждан для консультаций при получении государственных и муниципальных услуг в электронном виде";  break;
			case "116": if (number.length()==5) name="Блокировка электронных платежных карт";  break;
			case "117": if (number.length()>4) break; name="Информационно-справочные службы Минобороны России"; break;
			case "118": if (number.length()==5) name="Номер доступа к информационно-справочным системам оператора местной телефонной связи";  break;
			case "120": name="Служба помощи наркоманам";  break;
			// 121 and 123 share the same name.
			case "121": case "123": name="Ребенок в опасности"; break;
			case "122": name="Единая служба оперативной помощи гражданам";  break;
			case "124": name="Телефон доверия для детей, подростков и их родителей";  break;
			case "125": name="Бюро ремонта телефонов и таксофонов";  break;
			case "126": name="Служба приема телеграмм по телефону";  break;
			case "127": name="Служба ГИБДД";  break;
			case "128": name="Телефон доверия";  break;
			case "129": name="Служба психологической помощи"; break;
			case "130": if (number.length()!=4) break;  name="Справочно-информационная служба о лекарственных препаратах и медицинских услугах";  break;
			case "131": if (number.length()!=4) break; name="Служба погоды";  break;
			case "132": if (number.length()!=4) break; name="СПАС - дорожно-аварийная служба";  break;
			case "133": if (number.length()!=4) break; name="Служба такси";  break;
			case "134": if (number.length()!=4) break; name="Аварийная служба водоканала";  break;
			case "135": if (number.length()!=4) break; name="Аварийная служба электросети";  break;
			case "136": if (number.length()!=4) break; name="Аварийная служба теплосети";  break;
			case "137": if (number.length()!=4) break; name="Заказ гостиницы";  break;
			case "140": if (number.length()>=4) name="Справочная служба и заказ авиабилетов"; break;
			case "141": if (number.length()>=4) name="Справочная служба и заказ железнодорожных билетов";  break;
			case "142": if (number.length()>=4) name="Справочная служба и заказ билетов на междугородные автобусы"; break;
			case "143": if (number.length()>=4) name="Справочная служба и заказ билетов на водный транспорт"; break;
			case "144": if (number.length()>=4) name="Справки о зрелищных мероприятиях";  break;
			case "145": if (number.length()>=4) name="Спортивные новости";  break;
			case "146": if (number.length()>=4) name="Доступ к сетям персонального радиовызова";  break;
		}
		return name;
	}
}
