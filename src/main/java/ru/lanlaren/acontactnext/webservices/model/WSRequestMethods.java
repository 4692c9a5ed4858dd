package ru.lanlaren.acontactnext.webservices.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The request methods a service can use: 1 GET (the number goes into the URL's %s) and 2 POST.
 * The list and the array give the same order, which the editor's dropdown relies on.
 */
public class WSRequestMethods {
	public static final int REQUEST_METHOD_GET = 1;
	public static final int REQUEST_METHOD_POST = 2;

	private static WSRequestMethods instance = null;

	private final List<WSSpanDataItem> requestMethods = new ArrayList<WSSpanDataItem>();

	private WSRequestMethods() {
		requestMethods.add(new WSSpanDataItem("GET", REQUEST_METHOD_GET));
		requestMethods.add(new WSSpanDataItem("POST", REQUEST_METHOD_POST));
	}

	public static synchronized WSRequestMethods getInstance() {
		if (instance == null)
			instance = new WSRequestMethods();
		return instance;
	}

	public List<WSSpanDataItem> getRequestMethods() {
		return requestMethods;
	}

	public WSSpanDataItem[] getRequestMethodsArray() {
		return requestMethods.toArray(new WSSpanDataItem[requestMethods.size()]);
	}
}
