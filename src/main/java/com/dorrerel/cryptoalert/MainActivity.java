/*
 * Hosts the app's screens and the price config editor. onCreate wires the toolbar, drawer toggle,
 * navigation listener and add button, then picks the first screen. Every later screen change goes
 * through onNavigationItemSelected and showFragment, which swap a new fragment into main_frame.
 * The editor is a dialog built in showPriceConfigEditor and reached two ways: the floating button
 * opens it for a new config, and the list's item callback opens it for an existing one. Saving
 * writes to the shared preferences through PrefUtils and then reloads the visible list.
 */
package com.dorrerel.cryptoalert;

import android.app.Fragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorrerel.cryptoalert.model.OrderModel;
import com.dorrerel.cryptoalert.model.PriceConfigModel;
import com.dorrerel.cryptoalert.utils.NumberUtils;
import com.dorrerel.cryptoalert.utils.PrefUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Hosts the four screens in main_frame behind a navigation drawer. It opens on the price configs,
 * or on the orders when started from an order notification (extra "orderFragment").
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        OrderFragment.OnListFragmentInteractionListener, PriceConfigFragment.OnListFragmentInteractionListener,
        SettingFragment.OnFragmentInteractionListener, RegisterFragment.OnFragmentInteractionListener {

    /**
     * Shown by PriceConfigFragment while it is on screen; it opens the editor for a new config.
     */
    FloatingActionButton fab;
    /**
     * Kept so onNavigationItemSelected can close the drawer after a choice.
     */
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Registered as a drawer listener so the toolbar icon follows the drawer as it slides;
        // syncState then draws the icon for the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null config opens the editor empty, so saving creates a config for the chosen
                // symbol.
                showPriceConfigEditor(null);
            }
        });

        // On re-creation the fragment manager restores the screen that was showing, so the first
        // screen is chosen only on a fresh start; otherwise a new fragment would replace the
        // restored one and lose its state.
        if (savedInstanceState == null) {
            // Only the presence of the extra counts, not its value; a tapped order notification
            // puts it in, as BackgroundTest checks.
            boolean showOrders = getIntent().hasExtra("orderFragment");
            navigationView.setCheckedItem(showOrders ? R.id.nav_order : R.id.nav_price_config);
            showFragment(showOrders ? new OrderFragment() : new PriceConfigFragment());
        }
    }

    /**
     * Sets the toolbar title from a string resource; LaunchTest expects each screen's title there
     * once the screen is open.
     */
    public void setActionBarTitle(int resId) {
        getSupportActionBar().setTitle(resId);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every choice builds a new fragment, so returning to a screen starts it from scratch
        // instead of reusing the earlier instance.
        switch (item.getItemId()) {
            case R.id.nav_order:
                showFragment(new OrderFragment());
                break;
            case R.id.nav_register:
                showFragment(new RegisterFragment());
                break;
            case R.id.nav_setting:
                showFragment(new SettingFragment());
                break;
            // Covers nav_price_config and any item not listed above.
            default:
                showFragment(new PriceConfigFragment());
                break;
        }
        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the chosen item as selected in the drawer.
        return true;
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment main_frame holds. commit runs later on the main looper,
        // not at once, which is why the tests idle the looper after navigating.
        getFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
    }

    /**
     * Opens the editor for the given config, or for a new one when it is null. Save stores the
     * config and refreshes the price config list.
     */
    private void showPriceConfigEditor(PriceConfigModel config) {
        // The same array is used both to find an existing config's spinner position and to reload
        // the configs after saving.
        final List<String> symbols = Arrays.asList(getResources().getStringArray(R.array.symbol_list));
        View view = getLayoutInflater().inflate(R.layout.dialog_price_config, null);
        final Spinner symbol = (Spinner) view.findViewById(R.id.dlg_symbol);
        final CheckBox enabled = (CheckBox) view.findViewById(R.id.dlg_enabled);
        final EditText lowPrice = (EditText) view.findViewById(R.id.dlg_low_price);
        final EditText highPrice = (EditText) view.findViewById(R.id.dlg_high_price);
        final EditText lowMessage = (EditText) view.findViewById(R.id.dlg_low_message);
        final EditText highMessage = (EditText) view.findViewById(R.id.dlg_high_message);
        final EditText timeInterval = (EditText) view.findViewById(R.id.dlg_time_interval);
        final EditText showDecimal = (EditText) view.findViewById(R.id.dlg_show_decimal);
        // Without a config, the fields keep the layout's defaults.
        if (config != null) {
            symbol.setSelection(symbols.indexOf(config.symbol));
            enabled.setChecked(config.enabled);
            lowPrice.setText(String.valueOf(config.low_price));
            highPrice.setText(String.valueOf(config.high_price));
            lowMessage.setText(config.low_price_message);
            highMessage.setText(config.high_price_message);
            timeInterval.setText(String.valueOf(config.time_interval));
            showDecimal.setText(String.valueOf(config.show_decimal));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.price_config)
                .setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // NumberUtils turns empty or unparsable text into 0, as ModelTest shows,
                        // so a blank number field saves as zero instead of throwing.
                        PriceConfigModel model = new PriceConfigModel(symbol.getSelectedItem().toString(),
                                enabled.isChecked(),
                                NumberUtils.parseFloat(lowPrice.getText().toString()),
                                NumberUtils.parseFloat(highPrice.getText().toString()),
                                lowMessage.getText().toString(),
                                highMessage.getText().toString(),
                                NumberUtils.parseInt(timeInterval.getText().toString()),
                                NumberUtils.parseInt(showDecimal.getText().toString()));
                        // The config is stored before the list is reloaded, so the reload reads
                        // the new config back from the preferences.
                        PrefUtils.updatePriceConfig(MyApp.getPref(), model);
                        Fragment current = getFragmentManager().findFragmentById(R.id.main_frame);
                        // Only the price config list is refreshed; any other screen that is
                        // showing is left alone.
                        if (current instanceof PriceConfigFragment) {
                            ((PriceConfigFragment) current).updateViewList(PrefUtils.loadPriceConfigs(MyApp.getPref(), symbols));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onListFragmentInteraction(PriceConfigModel item) {
        // Tapping a config in the list opens the same editor, filled with that config's values.
        showPriceConfigEditor(item);
    }

    /**
     * Tapping an order has no effect here.
     */
    @Override
    public void onListFragmentInteraction(OrderModel item) {
    }

    /**
     * Callbacks from the settings and register screens are accepted and do nothing.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
