/*
 * Checks that JsonRequest sends each server answer to the matching EntityCallback method: an error
 * code goes to onError and a body that cannot be parsed goes to onFailure, and onSuccess is never
 * reached in either case. Requests go to the StubServer, which is started once for the class.
 * Result records whatever callbacks arrive, and await polls the main looper until onFinish sets
 * finished.
 */
package com.mirevio.pad.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.EmptyEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The JSON layer against the stand-in server: an error answer and a body that is not JSON reach the callback. */
@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {

    @BeforeClass
    public static void server() {
        StubServer.ensureStarted();
    }

    /**
     * Holds the value from each callback. Fields left unset stay null, 0 or false, which the tests
     * rely on to show which callbacks ran.
     */
    static class Result<T extends com.mirevio.pad.net.entity.JsonEntity> extends EntityCallback<T> {
        T entity;
        int errorCode;
        Throwable failure;
        boolean finished;

        @Override
        public void onSuccess(T entity) {
            this.entity = entity;
        }

        @Override
        public void onError(int statusCode, String message) {
            errorCode = statusCode;
        }

        @Override
        public void onFailure(int statusCode, String message, Throwable error) {
            failure = error;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        void await() throws InterruptedException {
            // Up to 200 rounds of 25 ms, about 5 s in all. Each round idles the main looper so
            // callbacks posted to the main thread run. On timeout it returns quietly, and the
            // assertions then fail.
            for (int i = 0; i < 200 && !finished; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void errorCodeReachesOnError() throws Exception {
        Result<EmptyEntity> result = new Result<>();
        RequestParams params = new RequestParams();
        // An empty content value makes the server answer with an error code instead of success.
        params.put("content", "");
        JsonRequest.postJson("/pad/feedback", params, EmptyEntity.class, result);
        result.await();
        // A null entity shows onSuccess never ran, and the status must be the error code the
        // server answers with.
        assertNull(result.entity);
        assertEquals(10001, result.errorCode);
    }

    @Test
    public void aBodyThatIsNotJsonReachesOnFailure() throws Exception {
        Result<EmptyEntity> result = new Result<>();
        // the key answer is a certificate, not JSON
        JsonRequest.getJson("/pad/getRsaKey", new RequestParams(), EmptyEntity.class, result);
        result.await();
        assertNull(result.entity);
        // The parse failure arrives as a Throwable in onFailure.
        assertNotNull(result.failure);
    }
}
