package ru.sytelix.geoeditor.ui.activity;

import android.os.Bundle;

import ru.sytelix.geoeditor.Configuration;
import ru.sytelix.geoeditor.R;

public class StartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first start records the install time that the feedback prompt waits on.
        if (Configuration.get().getInstallTime() == 0) {
            Configuration.get().setInstallTime(System.currentTimeMillis());
        }
        setContentView(R.layout.activity_start);
    }
}
