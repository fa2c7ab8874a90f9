// Stand-in for Google Play services' com.google.android.gms.wallet.AutoResolveHelper (Google Pay): hands the
// outcome of a task to the activity's onActivityResult on the main looper. A PaymentData is delivered as
// RESULT_OK, a cancelled payment sheet as Activity.RESULT_CANCELED, any other failure as RESULT_ERROR with its Status.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Passes a task's outcome straight to the activity's protected onActivityResult through
 * reflection, posted to the main looper, unlike Google Pay, which opens its payment sheet and lets
 * the system return the result. getStatusFromIntent rebuilds a Status only from the code and
 * message extras this stub writes for RESULT_ERROR, and gives null for any other intent.
 */
public class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS_CODE = "com.google.android.gms.common.api.AutoResolveHelper.status";
    private static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.common.api.AutoResolveHelper.statusMessage";

    private AutoResolveHelper() {
    }

    public static void resolveTask(Task<PaymentData> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<PaymentData>() {
            @Override
            public void onComplete(Task<PaymentData> completedTask) {
                try {
                    PaymentData paymentData = completedTask.getResult(ApiException.class);
                    Intent data = new Intent();
                    paymentData.putIntoIntent(data);
                    deliverResult(activity, requestCode, Activity.RESULT_OK, data);
                } catch (ApiException e) {
                    if (e.getStatusCode() == PaymentsClient.STATUS_CANCELED) {
                        deliverResult(activity, requestCode, Activity.RESULT_CANCELED, null);
                    } else {
                        Intent data = new Intent();
                        data.putExtra(EXTRA_STATUS_CODE, e.getStatusCode());
                        data.putExtra(EXTRA_STATUS_MESSAGE, e.getMessage());
                        deliverResult(activity, requestCode, RESULT_ERROR, data);
                    }
                }
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_STATUS_CODE)) {
            return null;
        }
        return new Status(data.getIntExtra(EXTRA_STATUS_CODE, 0), data.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    // Calls the activity's (protected) onActivityResult on the main looper, as the result of the
    // Google Pay screen would arrive.
    static void deliverResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, resultCode, data);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
