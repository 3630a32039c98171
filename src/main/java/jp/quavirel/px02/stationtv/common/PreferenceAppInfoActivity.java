/*
 * Shows an about screen with the package version name, privacy policy text and an open license
 * text read from a raw resource. When a matching activity is already found, onCreate sets
 * mIsNoProcessForCreateAndDestroy and returns without building the screen, and onDestroy reads and
 * clears that flag. handleMessage drives a second step: once the notify receiver is registered it
 * asks for the dongle firmware version, but only for tuner type 1. A successful reply then
 * rewrites the version line as the version name followed by the firmware version.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.ActionBar;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class PreferenceAppInfoActivity extends TransActivity {
    private static final String VERSION = "version";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        // In this branch super.onCreate runs, as Android requires, and the method returns without
        // setting a content view.
        if ( AppUtility.isFoundActivityAppropriateForConditions( ClassResolver.getType( new PreferenceAppInfoActivity[0] ), false, null, null, false ) ) {
            mIsNoProcessForCreateAndDestroy = true;
            super.onCreate( savedInstanceState );
            Logger.d("out: " + getClass().getSimpleName() + " already exists, so do nothing");
            return;
        }

        super.onCreate( savedInstanceState );

        App app = App.getInstance();
        if ( app.isRestarting() ) {
            return;
        }

        final ActionBar actionBar = getActionBar();
        if ( actionBar == null ) {
            // A missing action bar stops creation here, after super.onCreate has already run.
            throw new NullPointerException( "ActionBar Object is null." );
        }
        actionBar.setDisplayHomeAsUpEnabled( true );
        actionBar.setHomeButtonEnabled( true );

        setContentView( R.layout.activity_preference_app_info );

        // version name section
        TextView versionName = (TextView) findViewById( R.id.version_name_text );
        // Holds only the package version at first; setFirmwareVersionText may overwrite it when
        // the firmware reply arrives.
        versionName.setText( getVersionName() );

        // Privacy policy text
        TextView privacyPolicyText = (TextView) findViewById( R.id.privacy_policy_text );
        privacyPolicyText.setText( AppUtility.getPrivacyPolicyText( this ) );

        // open license text
        TextView openLicenceText = (TextView)findViewById( R.id.open_licence_text );
        openLicenceText.setText( getOpenLicenseText() );
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        App app = App.getInstance();
        if ( app.isRestarting() ) {
            return;
        }
    }

    @Override
    public void sdUnmount() {
        Logger.v( "sdUnmount" );
        //親でSDカード参照の設定を変えたことと，自身もUI終了させる作りになっていることより終了させる
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        App app = App.getInstance();
        if ( app.isRestarting() ) {
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        App app = App.getInstance();
        if ( app.isRestarting() ) {
            return;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        App app = App.getInstance();
        if ( app.isRestarting() ) {
            return;
        }
    }

    @Override
    protected void onDestroy() {
        if (mIsNoProcessForCreateAndDestroy == true) {
            super.onDestroy();
            mIsNoProcessForCreateAndDestroy = false;
            Logger.d("out: do nothing");
            return;
        }
        super.onDestroy();
    }

    /********************************************
     * version name を取得します.
     * @return versionName
     *********************************************/
    private String getVersionName() {
        // Looks up this package's PackageInfo and returns VERSION, a space and versionName; if the
        // package is not found it logs and returns an empty string.
        String packageName = getPackageName();
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo( packageName, 0 );
        } catch ( PackageManager.NameNotFoundException e ) {
            LoggerRTM.e( "PreferenceAppInfoActivity#getVersionInfo error : " + e.getMessage() );
            return "";
        }
        return VERSION + " " + info.versionName;
    }

    @Override
    public final boolean onOptionsItemSelected( MenuItem item ) {
        int itemId = item.getItemId();
        if ( itemId == android.R.id.home ) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected( item );
    }

    /*- Private  ---------------------------------------------------------------------*/

    private String getOpenLicenseText() {
        // Stays null until the stream is wrapped, so the finally block closes it only once it
        // exists.
        BufferedReader reader = null;

        Resources res = getResources();
        StringBuilder builder = new StringBuilder();
        try {
            try {
                InputStream stream = res.openRawResource( R.raw.open_license );
                // Decodes with the platform default charset; every line gets a trailing newline,
                // the last included, so a two-line file "a", "b" yields "a\nb\n".
                reader = new BufferedReader( new InputStreamReader( stream, Charset.defaultCharset() ) );
                String line;
                while ( ( line = reader.readLine() ) != null ) {
                    builder.append( line ).append( "\n" );
                }
            } finally {
                if ( reader != null ) {
                    reader.close();
                }
            }
        } catch ( IOException e ) {
            // An IOException from reading or closing is logged, and whatever was read so far is
            // returned, possibly empty.
            LoggerRTM.e( "failure to read raw file" );
        }

        return builder.toString();
    }


    @Override
    public void handleMessage( Message msg ) {
        super.handleMessage( msg );
        Logger.i( "messageId : " + msg.what );
        // Only the two ids below are acted on; any other message is passed to super and logged.
        switch ( msg.what ){
            case TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER:
                // request the dongle firmware version
                sendGetDongleFirmwareVersion();
                break;
            case TunerServiceMessage.GET_DONGLE_FIRMWARE_VERSION:
                // GET_DONGLE_FIRMWARE_VERSION reply; arg1 == 0 means success
                Logger.i( "GET_DONGLE_FIRMWARE_VERSION : " + msg.arg1 );
                // arg1 of 0 marks success; any other value, or a reply with no data bundle, leaves
                // the version line unchanged.
                if( msg.arg1 == 0 ) {
                    Bundle data = msg.getData();
                    String ver = null;
                    if ( data != null ) {
                        ver = data.getString( "FirmwareVersion", null );
                        setFirmwareVersionText( ver );
                    }
                }
                break;
        }
    }

    private void sendGetDongleFirmwareVersion(){
        // only for tuner type 1
        if( AppGeneralSetting.getInstance().getSupportTunerType() == 1 ) {
            TunerServiceMessage.sendGetDongleFirmwareVersion( this );
        }
    }

    private void setFirmwareVersionText( String firmwareVersion ) {
        // A reply without the "FirmwareVersion" extra reaches here as null and leaves the text
        // unchanged.
        if( firmwareVersion == null ){
            Logger.w( "firmwareVersion string is null" );
            return;
        }

        TextView versionName = (TextView) findViewById( R.id.version_name_text );
        if( versionName != null ){
            // Rebuilt from getVersionName instead of appended, so repeated replies don't stack;
            // with firmware F the line reads "version <name> /F".
            versionName.setText( getVersionName() + " /" + firmwareVersion );
        }
    }
}
