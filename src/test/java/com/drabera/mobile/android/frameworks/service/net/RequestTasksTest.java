/*
 * Drives the request classes and async tasks against MdmStandIn's server. It covers GET with
 * appended params, SOAP and legacy-form POST (including what the server recorded), cancelling when
 * there is no network, general XML parsing, cutting a SOAP answer to its action element, HttpUtil
 * downloads and building post bodies. Request records the raw response and whether the general
 * parse finished. Done records what a task delivers, and its await pumps the main looper until
 * onGetResult has run.
 */
package com.drabera.mobile.android.frameworks.service.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;


import com.drabera.mobile.android.frameworks.service.AbstractCallBack;
import com.drabera.mobile.android.frameworks.service.CommonRequest;
import com.drabera.mobile.android.frameworks.service.MdmStandIn;
import com.drabera.mobile.android.frameworks.service.RequsetMessage;
import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;
import com.drabera.mobile.android.frameworks.service.encryanddecry.AESHelper;
import com.drabera.mobile.android.frameworks.service.util.HNAUtil;
import com.evdalix.android.control.service.MQTTUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTasksTest {
    private static final String SERVER = "http://mdm.example:81";

    @Rule
    public final MdmStandIn mdm = new MdmStandIn();

    /** A caller's own request: keeps the raw answer or, when asked, parses it the general way. */
    static class Request extends AbstractRequest {
        String raw;
        boolean general;
        boolean parsed;

        /**
         * With general false, parseXml keeps the text and takes no further part; with general
         * true, AbstractRequest's own parser also runs.
         */
        Request(String url, Map<String, String> params, boolean general) {
            super(url, params);
            this.general = general;
        }

        /**
         * SOAP requests go to SERVER itself and always use general parsing.
         */
        Request(SoapBody soap) {
            super(SERVER, soap);
            general = true;
        }

        @Override
        protected boolean parseXml(String response) {
            raw = response;
            // Returning false hands the text on to AbstractRequest's general parser. parsed then
            // shows whether that parse reached parseRemaingInfo.
            return !general;
        }

        @Override
        protected void parseRemaingInfo() {
            parsed = true;
        }
    }

    /**
     * onCancel only sets a flag and leaves request null. await waits for onGetResult alone, so
     * tests that expect a cancel poll cancelled instead.
     */
    static class Done implements AbstractCallBack.OnUICallback {
        AbstractRequest request;

        @Override
        public void onGetResult(AbstractRequest request) {
            this.request = request;
        }

        @Override
        public void onProgress(int percent, String progressText) {
        }

        /**
         * Set when a task gives up, for example with no active network.
         */
        boolean cancelled;

        @Override
        public void onCancel() {
            cancelled = true;
        }

        void await() throws InterruptedException {
            MdmStandIn.until(() -> request != null);
        }
    }

    @Test
    public void getTaskAppendsParamsAndReadsTheAnswer() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "1");
        params.put("b", "2");
        Request request = new Request(SERVER + "/GetCityNumBridge.asmx/GetCityNum", params, false);
        // Params are appended as a query in map order. LinkedHashMap keeps a=1 before b=2.
        assertEquals(SERVER + "/GetCityNumBridge.asmx/GetCityNum?a=1&b=2", request.getUrl());
        Done done = new Done();
        new GetAsyncTask(mdm.activity, done).execute(request);
        done.await();
        // getXmlValueByLabel takes the opening label with its attributes and the closing label
        // name separately, and returns the text between them.
        assertEquals("898", HNAUtil.getXmlValueByLabel(request.raw, "int xmlns=\"http://tempuri.org/\"", "int"));
    }

    @Test
    public void soapTaskReadsTheActionElement() throws Exception {
        SoapBody body = ReportBodyUtil.getSoapBody(mdm.activity, "AddVisitModuleRecord",
                new String[] {"ModuleName"}, new String[] {"soap"}, null);
        RequsetMessage request = new RequsetMessage(body, SERVER + "/MobilePlatformBridge.asmx");
        Done done = new Done();
        new SoapAsyncTask(mdm.activity, done).execute(request);
        done.await();
        // The task stores the content of the action's result element, starting with the result
        // code.
        assertTrue(request.result.startsWith("<ResultCode>Suc-A-001-0001</ResultCode><Result><VisitModuleRecordID>"));
        // server.await gives the named fields of the call it recorded. Params holds the parameters
        // wrapped in a Parameters element, and DevID holds the MQTTUtil device UUID.
        Map<String, String> sent = mdm.server.await("AddVisitModuleRecord");
        assertEquals("<Parameters><ModuleName>soap</ModuleName></Parameters>", sent.get("Params"));
        assertEquals(new MQTTUtil(mdm.activity).getDeviceUuid(), sent.get("DevID"));
    }

    @Test
    public void oldPostTaskSendsTheLegacyForm() throws Exception {
        OldPostBody body = ReportBodyUtil.getOldBody(mdm.activity, "AddVisitModuleRecord",
                "<Params><ModuleName>old</ModuleName></Params>", null);
        CommonRequest request = new CommonRequest(body, SERVER + "/mobileXGate.asmx/Call");
        Done done = new Done();
        new OldPostAsyncTask(mdm.activity, done).execute(request);
        done.await();
        // formatHtml2Xml turns the legacy answer into plain XML before the result code is searched
        // for.
        assertTrue(HNAUtil.formatHtml2Xml(request.result).contains("<ResultCode>Suc-A-001-0001</ResultCode>"));
        Map<String, String> sent = mdm.server.await("AddVisitModuleRecord");
        assertEquals(HNADictionary.getInstance().APP_NAME, sent.get("AppName"));
        assertTrue(sent.get("AppInfo").startsWith("<AppInfo><PlatformType>Android Phone</PlatformType>"));
    }

    @Test
    public void tasksWithoutRequestOrNetworkEndAndTellTheCaller() throws Exception {
        // A null request makes doInBackground return null without touching the network.
        assertNull(new GetAsyncTask(mdm.activity, new Done()).doInBackground((AbstractRequest) null));
        ConnectivityManager cm = (ConnectivityManager) mdm.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, all four task kinds cancel instead of delivering a result.
        shadowOf(cm).setActiveNetworkInfo(null);
        Done[] done = {new Done(), new Done(), new Done(), new Done()};
        Request request = new Request(SERVER, null, false);
        new GetAsyncTask(mdm.activity, done[0]).execute(request);
        new PostAsyncTask(mdm.activity, done[1]).execute(request);
        new OldPostAsyncTask(mdm.activity, done[2]).execute(request);
        new SoapAsyncTask(mdm.activity, done[3]).execute(request);
        // One request object serves all four tasks, because none of them is sent.
        MdmStandIn.until(() -> Arrays.stream(done).allMatch(d -> d.cancelled));
        for (Done d : done) {
            assertTrue(d.cancelled);
            assertNull(d.request);
        }
    }

    @Test
    public void generalParsingKeepsTextNestingRepeatsAndAttributes() throws Exception {
        Request request = new Request(SERVER, null, true);
        // Text elements become values and elements with children become map strings such as {C=2}.
        // The second B is stored as B2, and the attributes of the empty D become {x=4}.
        request.read("<R><A>1</A><B><C>2</C></B><B><C>3</C></B><D x=\"4\"/></R>");
        assertTrue(request.parsed);
        assertEquals("1", request.get("A"));
        assertEquals("{C=2}", request.get("B"));
        assertEquals("{C=3}", request.get("B2"));
        assertEquals("{x=4}", request.get("D"));

        Request broken = new Request(SERVER, null, true);
        // Text that is not XML never reaches parseRemaingInfo.
        broken.read("no xml");
        assertFalse(broken.parsed);
    }

    @Test
    public void soapAnswersAreCutToTheActionElement() throws Exception {
        SoapBody body = new SoapBody();
        body.setAction("CallResult");
        Request request = new Request(body);
        // The action element arrives escaped inside the answer. read unescapes it, cuts the text
        // to CallResult and parses what is inside.
        request.read("<x>&lt;CallResult&gt;&lt;R&gt;&lt;A&gt;1&lt;/A&gt;&lt;/R&gt;&lt;/CallResult&gt;</x>");
        assertEquals("1", request.get("A"));
        try {
            new Request(body).read("<x/>");
            fail();
        } catch (ErrorMsg e) {
            // An answer without the action element raises ErrorMsg, whose text is the key
            // network.soap.noaction.
            assertEquals("network.soap.noaction", e.toString());
        }
    }

    @Test
    public void httpUtilGetsTextBytesAndStreamsAndFailsOnMissingFiles() throws Exception {
        // publish serves the bytes at /download/<name>-<version>.apk. doGet returns the text with
        // the "\r\n" and "\n" line breaks removed.
        mdm.server.publish("news", "1", "1", "", "", "<Link>http://mdm.example/news/report</Link>\r\n<Id>1</Id>\n".getBytes("UTF-8"));
        assertEquals("<Link>http://mdm.example/news/report</Link><Id>1</Id>", HttpUtil.getInst().doGet(SERVER + "/download/news-1.apk"));
        byte[] apk = new byte[3000];
        // A nonzero last byte makes a cut-short or zero-filled download fail the comparison.
        apk[2999] = 7;
        mdm.server.publish("app", "2", "1", "", "", apk);
        String url = SERVER + "/download/app-2.apk";
        assertArrayEquals(apk, HttpUtil.getInst().getBytes(mdm.activity, url));
        // The overload with the boolean flag returns the same bytes.
        assertArrayEquals(apk, HttpUtil.getInst().getBytes(mdm.activity, url, true));
        InputStream in = HttpUtil.getInst().getInputStream(mdm.activity, url);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1.
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        assertArrayEquals(apk, out.toByteArray());
        try {
            HttpUtil.getInst().getBytes(mdm.activity, SERVER + "/download/none.apk");
            fail();
        } catch (ErrorMsg e) {
            // A missing file raises ErrorMsg with the text "network".
            assertEquals("network", e.toString());
        }
    }

    @Test
    public void postBodiesCarryTheAppAndEncryptParams() {
        PostBody soapUtilBody = SoapBodyUtil.getPostBody(mdm.activity, "X", "<P/>", "k");
        assertEquals("<P/>", AESHelper.decrypt(soapUtilBody.getParams(), "k"));
        assertEquals("1.0.0", soapUtilBody.getAppver());
        assertEquals("com.melrefen.dove", soapUtilBody.getAppID());
        // The WS header is empty for these bodies.
        assertEquals("", soapUtilBody.getWSHeader());
        assertEquals("<P/>", SoapBodyUtil.getPostBody(mdm.activity, "X", "<P/>", null).getParams());
    }
}
