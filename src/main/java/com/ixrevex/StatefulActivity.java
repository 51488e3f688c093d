/*
 * Base activity that runs two subclass hooks exactly once per instance, on its first onStart:
 * initActivityViews, then prepareActivityData unless a restored bundle says data was already
 * prepared. A recreated activity therefore rebuilds its views but skips reloading data. It also
 * converts dp to pixels and keeps a single toast slot, so each new toast replaces the one before
 * it.
 */
package com.ixrevex;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

public class StatefulActivity extends FragmentActivity {

    protected Context context;

    /**
     * isInitialized is never saved, so every new instance rebuilds its views. isPreparedData
     * survives recreation through the saved bundle.
     */
    private boolean isInitialized = false, isPreparedData = false;

    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        if (savedInstanceState == null) {
            isInitialized = false;
        } else {
            // The framework calls onRestoreInstanceState only after onStart. Calling it here sets
            // isPreparedData before the first kickoff reads it.
            this.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isPreparedData", isPreparedData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.isPreparedData = savedInstanceState.getBoolean("isPreparedData", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.kickoff();
    }

    private void kickoff() {
        // Later onStart calls, such as returning from another screen, do nothing because
        // isInitialized stays true.
        if (!isInitialized) {
            this.initActivityViews();
            isInitialized = true;

            if (!isPreparedData) {
                this.prepareActivityData();
                isPreparedData = true;
            }
        }
    }

    protected void initActivityViews() {

    }

    protected void prepareActivityData() {

    }

    protected int applyDimension(float value) {
        return applyDimension(TypedValue.COMPLEX_UNIT_DIP, value);
    }

    protected int applyDimension(int unit, float value) {
        // The float result is truncated toward zero. For example, 10 dp at density 1.5 gives 15
        // px, and 3 dp at 1.5 gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    protected void showToast(int resId) {
        if (toast != null) {
            // Cancelling the previous toast keeps rapid calls from queueing several toasts one
            // after another.
            toast.cancel();
        }
        toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    protected void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

}
