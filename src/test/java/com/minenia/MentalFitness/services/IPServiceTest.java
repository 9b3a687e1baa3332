/*
 * Calls IPService.getMagazine and TEService.getIssue against the stub host. Each test records
 * either the success XML or the failure message through mListener, and await waits until either
 * one arrives.
 */
package com.minenia.MentalFitness.services;

import com.minenia.MentalFitness.application.TEApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IPServiceTest {

    /**
     * Slot 0 holds the XML from success, and slot 1 holds the message from fail.
     */
    private final String[] mResult = new String[2];

    private final IPService.GetXMLListener mListener = new IPService.GetXMLListener() {
        @Override
        public void success(String xml) {
            mResult[0] = xml;
        }

        @Override
        public void fail(String message) {
            mResult[1] = message;
        }
    };

    @Before
    public void setUp() throws Exception {
        StartApp.startHost();
    }

    private void await() throws InterruptedException {
        // The wait ends when either callback has fired, or fails the test after 10 seconds.
        assertTrue(StartApp.waitFor(() -> mResult[0] != null || mResult[1] != null, 10000));
    }

    @Test
    public void getMagazineReturnsTheServiceXml() throws Exception {
        new IPService().getMagazine(mListener);
        await();
        assertTrue(mResult[0].contains("<issue-appstore-id>com.minenia.mentalfitness.issue.103</issue-appstore-id>"));
    }

    @Test
    public void getMagazineFailsWithMessageOnWrongToken() throws Exception {
        // With a wrong token, only fail is expected, with the message "network error".
        TEApplication.TOKEN = "wrong";
        new IPService().getMagazine(mListener);
        await();
        assertEquals(null, mResult[0]);
        assertEquals("network error", mResult[1]);
    }

    @Test
    public void serviceGetIssueReturnsTheIssueXml() throws Exception {
        // Only onCreate runs; the service is used directly, not bound.
        TEService service = Robolectric.buildService(TEService.class).create().get();
        // The TEService listener forwards to mListener, so the same await and result slots serve
        // this test.
        service.getIssue("http://publisher.example/issues/xml/101", new TEService.GetXMLListener() {
            @Override
            public void fail(String message) {
                mListener.fail(message);
            }

            @Override
            public void success(String xml) {
                mListener.success(xml);
            }
        });
        await();
        assertTrue(mResult[0].contains("<source>http://publisher.example/issues/101/issue101.pdf</source>"));
    }
}
