/*
 * Extends a span data item with the response tag and title tag it was found under. Its value and
 * title start as null and processDone starts false until processing code sets them.
 */
package ru.lanlaren.acontactnext.webservices.model;

public class WSResponceDataItem extends WSSpanDataItem {

    String tag;
    String value;
    boolean processDone;
    String title;
    String titleTag;

    /**
     * resStr and resStart go to WSSpanDataItem; the tags are stored here.
     */
    public WSResponceDataItem(String resStr, int resStart, String responseTag, String titleTag) {
        super(resStr, resStart);

        this.tag = responseTag;
        this.titleTag = titleTag;
        this.processDone = false;

        this.value = null;
        this.title= null;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleTag() {
        return titleTag;
    }

    public String getValue() {
        return value;
    }

    public boolean isProcessDone() {
        return processDone;
    }

    public void setProcessDone(boolean processDone) {
        this.processDone = processDone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }



}
