package ru.lanlaren.acontactnext.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calls2.CallUtils;
import ru.lanlaren.acontactnext.webservices.model.WSResponceParserMethods;

/** The parsers the services' answers go through: regex (data type 2) and JSON template (type 3). */
@RunWith(RobolectricTestRunner.class)
public class CisParsersTest {

    static String regex(int method, String regex, String text) {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder out = new StringBuilder();
        CallUtils.parseResponse(app, WSResponceParserMethods.getInstance(1), out, method, regex, text, "; ", "none found", "-+", "[", "]");
        return out.toString();
    }

    @Test
    public void regexMethodsDropEmptyValuesAndFallBackToTheDefault() {
        String html = "<b>Alpha</b><b>--</b><b> Beta </b>";
        assertEquals("[Alpha; Beta]", regex(1, "<b>(.*?)</b>", html));
        assertEquals("[Alpha]", regex(2, "<b>(.*?)</b>", html));
        assertEquals("none found", regex(1, "<i>(.*?)</i>", html));
        // Methods 3 to 8 summarize the matches as reviews.
        String reviews = "<li>Courier, polite. Brought a parcel.</li><li>Courier brought a parcel.</li>";
        String best = regex(6, "<li>(.*?)</li>", reviews);
        assertFalse(best.isEmpty() || best.equals("none found"));
    }

    @Test
    public void jsonTemplateFollowsObjectsAndArrays() throws Exception {
        JSONObject data = new JSONObject("{\"result\":{\"name\":\"Test Caller\",\"phones\":[{\"n\":\"1\"},{\"n\":\"2\"}],\"x\":3}}");
        JSONObject template = new JSONObject("{\"result\":{\"name\":\"\",\"phones\":[{\"n\":\"tel \"}],\"missing\":\"\"}}");
        StringBuilder out = new StringBuilder();
        CallUtils.appendJsonObject(data, template, out);
        assertEquals("Test Caller, tel 1, tel 2", out.toString());
    }
}
