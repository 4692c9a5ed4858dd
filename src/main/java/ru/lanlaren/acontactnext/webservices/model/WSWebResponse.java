package ru.lanlaren.acontactnext.webservices.model;

import android.text.TextUtils;

/**
 * Результат выполнения веб-запроса.
 */
public class WSWebResponse {

	int resultCode; // Код результата (200, 401 и т.д.).
	String result; // Тело результата.

	public WSWebResponse(int resultCode, String result) {
		this.resultCode = resultCode;
		this.result = result;
	}

	/**
	 * Замена HTML-сущностей и тэга <br> соответствующими символами.
	 */
	public static String normalizeHhmlText(String text) {
		// Replacement order matters: "&amp;" is decoded last, so "&amp;quot;" or "&amp;lt;" becomes
		// "&quot;" or "&lt;", not a quote or "<". Only lowercase "<br>" becomes a line break.
		return text.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&nbsp;", " ").replace("<br>", "\n").replace("&#039;", "'").replace("&amp;", "&");
	}

	/**
	 * Проверка данных результата на соответствие.
	 */
	public boolean equals(WSWebResponse webResponse) {
		if(webResponse == null)
			return false;
		// Сравнение кода.
		if (resultCode != webResponse.resultCode)
			return false;
		// Проверка содержимого результата.
		// Оба результата пустые.
		if (result == null && webResponse.result == null)
			return true;
		
		// Первый результат пустой.
		if (result == null)
			return false;
		return result.equals(webResponse.result);
	}

	public String getResult() {
		return result;
	}

	public int getResultCode() {
		return resultCode;
	}

	public boolean isValidResultText() {
		// Valid only for code 200 with a non-empty body.
		return resultCode == 200 && !TextUtils.isEmpty(result);
	}

	/**
	 * Нормализация JSON-текста: замена переводов строки пробелами.
	 */
	public void normalizeJson() {
		if (!TextUtils.isEmpty(result))
			result = result.replaceAll("\n", " ");
	}

	/**
	 * Преобразование HTML-текста: замена кодированных символов HTML.
	 */
	public void normalizeText() {
		result = normalizeHhmlText(result);
	}
}
