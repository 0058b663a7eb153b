/*
 * Subclasses put their setup in main(), which onCreate calls last. By then mContext is the
 * activity itself and the layout is inflated, so main() can look up views at once.
 */
package com.welnenix.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Sets the layout from getLayoutId(), then hands over to main().
 */
public abstract class AbsActivity extends AppCompatActivity {
    protected Context mContext;

    protected abstract int getLayoutId();

    protected abstract void main();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        main();
    }
}
