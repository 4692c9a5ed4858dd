package ru.lanlaren.acontactnext.geo;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Intent;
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

@TargetApi(23)
public class GEOService extends IntentService {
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
		// Counted as each request is queued. IntentService handles requests one at a time on its
		// worker thread, so intent_count minus intent_processed is the number still waiting when a
		// reply is sent.
		intentCount++;
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public final void onHandleIntent(Intent cintent) {
		intentProcessed++;
		String number = cintent!=null?cintent.getStringExtra("number"):null;
		boolean hasNumber = !TextUtils.isEmpty(number);
		// The number is normalized before the null-intent check, which is harmless because a null
		// intent leaves hasNumber false. A request without a number still gets a reply, with
		// data_valid false and empty operator and region.
		String normalized = hasNumber ? NumberUtils.normalizeNumber(this, number) : number;
			if (cintent == null) return;
			String packageName = cintent.getStringExtra("package");
			if (TextUtils.isEmpty(packageName)) return;

		String callid = cintent.getStringExtra("callid");
		String tag = cintent.getStringExtra("tag");

		String providerName = "", number_region = "";
       {
			boolean data_valid=false;
			boolean ismobile = false;
			if (hasNumber) {	
				//geo
				String localService = known2(normalized);
				if (!TextUtils.isEmpty(localService)) {
					number_region = getString(R.string.local_number);
					providerName = localService;
					data_valid=true;
				}
				else {
					PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
					PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();
					Locale locale = this.getResources().getConfiguration().locale;
					String userRegion = NumberUtils.getDefaultRegion(this, locale);
					int userCountryCode = phoneUtil.getCountryCodeForRegion(userRegion);
					Phonenumber.PhoneNumber pn = null;
					try {
						// A leading '+' carries its own country code, so no default region is
						// passed. Other numbers are read as dialled from the user's region.
						if (normalized.startsWith("+")) {
							pn = phoneUtil.parse(normalized, "");
						} else {
							pn = phoneUtil.parse(normalized, userRegion);
						}
					} catch (NumberParseException e) {
					}
					// A parse failure leaves pn null, so unparsable and invalid numbers both reply
					// with data_valid false.
					if (pn != null && phoneUtil.isValidNumber(pn)) {
						number_region = geocoder.getDescriptionForValidNumber(pn, locale);
						String name = getCountryName(phoneUtil, pn, locale);
						if (TextUtils.isEmpty(number_region)) {
							number_region = TextUtils.isEmpty(name) ? "" : name;
						} else if (!TextUtils.isEmpty(name) && (userCountryCode != pn.getCountryCode()) && (!number_region.contains(name))) {
							number_region += ", " + name;
						}
						PhoneNumberToCarrierMapper p = PhoneNumberToCarrierMapper.getInstance();
						if (p != null) {
							providerName = p.getNameForNumber(pn, locale);
							ismobile = isMobile(phoneUtil, pn);
						}
						data_valid = true;
					}
				}
			}
			try {
				Intent callintent = new Intent("ru.lanlaren.geoservice");
				// The reply goes only to the package named in the request, which is why a request
				// without a package is dropped above.
				callintent.setPackage(packageName);
				// The raw number is echoed back, not the normalized one.
				callintent.putExtra("number", number);
				callintent.putExtra("callid", callid);
				callintent.putExtra("tag", tag);
				callintent.putExtra("protocol_version", "3");
				callintent.putExtra("operator", providerName);
				callintent.putExtra("region", number_region);
				callintent.putExtra("ismobile", ismobile);
				callintent.putExtra("data_valid", data_valid);
				callintent.putExtra("intent_count", intentCount);
				callintent.putExtra("intent_processed", intentProcessed);
				sendBroadcast(callintent);
				} catch (Exception e) { }
		}

	}
	/**
	 * The country name of a valid number in the given locale: the display name of the region
	 * the number is valid in, or "" when no region is known.
	 */
	public static String getCountryName(PhoneNumberUtil phoneUtil, Phonenumber.PhoneNumber pn, Locale locale) {
		String regionCode = phoneUtil.getRegionCodeForNumber(pn);
		return regionCode == null || "ZZ".equals(regionCode) || "001".equals(regionCode)
				? "" : new Locale("", regionCode).getDisplayCountry(locale);
	}

	/**
	 * The number types the carrier mapper counts as mobile.
	 */
	public static boolean isMobile(PhoneNumberUtil phoneUtil, Phonenumber.PhoneNumber pn) {
		PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(pn);
		return type == PhoneNumberUtil.PhoneNumberType.MOBILE
				|| type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE
				|| type == PhoneNumberUtil.PhoneNumberType.PAGER;
	}

	// Returns the name of a Russian short service number, or null if the number is not one
	String known2(String number) {
		if (TextUtils.isEmpty(number)) return null;
		number = CallUtils.normalizeNumber(number);
		// With geocoding disabled, no number is treated as a local service.
		if (TextUtils.isEmpty(number) || !NumberUtils.isGeocodingEnabled(this)) return null;
		// Only 3 to 5 characters starting with '1' and made of digits alone can be short service
		// numbers.
		if (number==null||number.length()<3||number.length()>5) return null;
		if (number.charAt(0)!='1') return null;
		for(int f=0; f<number.length(); f++) {
			char c=number.charAt(f);
			if (c<'0'||c>'9') return null;
		}
		// Numbers of 4 or 5 digits are keyed by their first three digits, so "1234" matches case
		// "123". The cases below then filter by full length.
		String n=number.length()!=3?number.substring(0,3):number;
		String loc=null;
		switch(n) {
			// Length rules: 100 only as exactly 3 digits; 116 and 118 only as 5 digits; 117 only
			// as 3 or 4 digits; 130 to 137 only as 4 digits; 111, 114 and 140 to 146 need at least
			// 4 digits.
			case "100": if (number.length()==3) loc="Служба точного времени"; break;
			case "101": loc="Служба пожарной охраны и служба реагирования в чрезвычайных ситуациях"; break;
			case "102": loc="Полиция"; break;
			case "103": loc="Служба скорой медицинской помощи"; break;
			case "104": loc="Аварийная служба газовой сети"; break;
			case "110": loc="Информационно-справочная служба администрации субъекта Российской Федерации"; break;
			case "111": if (number.length()>=4) loc="Информационно-справочная служба, служба социального назначения субъекта Российской Федерации"; break;
			case "112": loc="Единый номер вызова экстренных оперативных служб";  break;
			case "113": loc="Информационно-справочная служба администрации муниципального образования"; break;
			case "114": if (number.length()>=4) loc="Информационно-справочная служба, служба социального назначения муниципального образования"; break;
			case "115": loc="Единая служба поддержки граждан для консультаций при получении государственных и муниципальных услуг в электронном виде";  break;
			case "116": if (number.length()==5) loc="Блокировка электронных платежных карт";  break;
			case "117": if (number.length()>4) break; loc="Информационно-справочные службы Минобороны России"; break;
			case "118": if (number.length()==5) loc="Номер доступа к информационно-справочным системам оператора местной телефонной связи";  break;
			case "120": loc="Служба помощи наркоманам";  break;
			case "121": case "123": loc="Ребенок в опасности"; break;
			case "122": loc="Единая служба оперативной помощи гражданам";  break;
			case "124": loc="Телефон доверия для детей, подростков и их родителей";  break;
			case "125": loc="Бюро ремонта телефонов и таксофонов";  break;
			case "126": loc="Служба приема телеграмм по телефону";  break;
			case "127": loc="Служба ГИБДД";  break;
			case "128": loc="Телефон доверия";  break;
			case "129": loc="Служба психологической помощи"; break;
			case "130": if (number.length()!=4) break;  loc="Справочно-информационная служба о лекарственных препаратах и медицинских услугах";  break;
			case "131": if (number.length()!=4) break; loc="Служба погоды";  break;
			case "132": if (number.length()!=4) break; loc="СПАС - дорожно-аварийная служба";  break;
			case "133": if (number.length()!=4) break; loc="Служба такси";  break;
			case "134": if (number.length()!=4) break; loc="Аварийная служба водоканала";  break;
			case "135": if (number.length()!=4) break; loc="Аварийная служба электросети";  break;
			case "136": if (number.length()!=4) break; loc="Аварийная служба теплосети";  break;
			case "137": if (number.length()!=4) break; loc="Заказ гостиницы";  break;
			case "140": if (number.length()>=4) loc="Справочная служба и заказ авиабилетов"; break;
			case "141": if (number.length()>=4) loc="Справочная служба и заказ железнодорожных билетов";  break;
			case "142": if (number.length()>=4) loc="Справочная служба и заказ билетов на междугородные автобусы"; break;
			case "143": if (number.length()>=4) loc="Справочная служба и заказ билетов на водный транспорт"; break;
			case "144": if (number.length()>=4) loc="Справки о зрелищных мероприятиях";  break;
			case "145": if (number.length()>=4) loc="Спортивные новости";  break;
			case "146": if (number.length()>=4) loc="Доступ к сетям персонального радиовызова";  break;
		}
		return loc;
	}
}
