/*
 * Pairs a display name with a numeric method id; toString returns the name, so lists of these
 * display names.
 */
package ru.lanlaren.acontactnext.webservices.model;

public class WSSpanDataItem {

	int methodId;
	String methodName;

	public WSSpanDataItem(String methodName, int methodId) {
		this.methodName = methodName;
		this.methodId = methodId;
	}

	public int getMethodId() {
		return methodId;
	}

	@Override
	public String toString() {
		return methodName;
	}

}
