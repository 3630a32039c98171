/*
 * Shows the broadcast stations that hold BML NVRAM data for one affiliation and deletes that data
 * through tuner service messages. onCreate opens a cursor on the channel table, reads the intent
 * extras and sizes mNvramNetworkId; the list stays empty until handleMessage receives the
 * registration message, resets state and asks the service for the stored network IDs. The
 * REFER_RAM reply fills mNvramNetworkId, highest ID first, and adds one adapter row per ID, so a
 * row position is also an array index. A confirmed delete either answers a pending delete request
 * (delete mode) and finishes, or sends a remove request whose REMOVE_RAM reply rebuilds the list.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import jp.co.quavirel.px02.AirTunerService.custom.AirTunerDBTable;
import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.AppUtility;
import jp.quavirel.px02.stationtv.common.BackgroundManager;
import jp.quavirel.px02.stationtv.common.ClassResolver;
import jp.quavirel.px02.stationtv.common.HandleManager;
import jp.quavirel.px02.stationtv.common.TransListActivity;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.commonLib.android.ContentProviderClientUtility;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * Lists the stations that hold BML NVRAM data for one affiliation (fullseg or oneseg)
 * and lets the user delete them.
 */
public class LTBmlNvramStationActivity extends TransListActivity implements
        AdapterView.OnItemClickListener, HandleManager {

    /**
     * Extra carrying the affiliation ID; onCreate reads it with default 0, so a missing extra is
     * treated as oneseg because 0 differs from sFullsegId.
     */
    public static final String INTENT_EXTRA_KEY_ROW_ID = "id";
    /**
     * When true, deletions and back presses answer a pending delete request with
     * sendRespondDeleteNvram instead of removing data directly.
     */
    public static final String INTENT_EXTRA_IS_DELETE = "is_delete";

    /** Affiliation ID that means fullseg */
    private static final int sFullsegId = 0xFF;

    /** Maximum number of stations for fullseg */
    private static final int INT_STATION_MAX_FOR_FULLSEG = 36;

    /** Maximum number of stations for oneseg */
    private static final int INT_STATION_MAX_FOR_ONESEG = 8;

    /** List View  */
    private ListView mListView = null;

    /** Cursor  */
    private Cursor mCursor = null;
    
    /** Application Context */
    private Context mContext = null;

    /** Adapter  */
    private ArrayAdapter<String> mNvramStationArray = null;

    /** NETWORK ID ARRAY  */
    private int[] mNvramNetworkId = null;

    /** Affiliation ID  */
    private int mAffilicationId = 0;

    /** IS DELETE  */
    private boolean mIsDelete = false;
    
    /** TOAST CANCEL  */
    private boolean mCancelToast = false;

    /** isFULLSEG  */
    private boolean mIsFullseg = false;

    /**
     * Sets up the action bar, channel cursor, adapter and network ID array, or finishes at once
     * when AppUtility reports that an instance of this activity already exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.d("in");
        if (AppUtility.isFoundActivityAppropriateForConditions(
                                                               ClassResolver.getType(new LTBmlNvramStationActivity[0]),
                                                               false, null, null, false)) {
            // Tells onDestroy to skip cleanup, because this early-finishing instance never opens a
            // cursor.
            mIsNoProcessForCreateAndDestroy = true;

            // super.onCreate still has to run before finish, as Android requires it from every
            // onCreate.
            super.onCreate(savedInstanceState);
            finish();

            Logger.d("out: LTBmlNvramStationActivity already exists, so do nothing");
            return;
        }

        super.onCreate(savedInstanceState);
        // While the app restarts, nothing below runs, so mCursor stays null and onDestroy has
        // nothing to close.
        if (App.getInstance().isRestarting()) {
            Logger.d("out: restart");
            return;
        }

        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            throw new NullPointerException("ActionBar Object is null.");
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        setContentView(R.layout.activity_bml_nvram_list);

        mContext = getApplicationContext();
        // The cursor stays open for the activity's life, because getStationName scans it for every
        // shown ID; onDestroy closes it.
        updateCursor(setList(true));
        mNvramStationArray = new ArrayAdapter<String>(this,
                R.layout.adapter_bml_nvram_list_item);
        Intent intent = getIntent();
        mAffilicationId = intent.getIntExtra(INTENT_EXTRA_KEY_ROW_ID, 0);
        mIsDelete = intent
                .getBooleanExtra(INTENT_EXTRA_IS_DELETE, false);

        // Example: an ID of 0xFF gives 36 slots; any other ID, such as 0x01, gives 8. The array
        // length caps how many IDs showStationlist will accept.
        mIsFullseg = (mAffilicationId == sFullsegId);
        mNvramNetworkId = new int [(mIsFullseg ? INT_STATION_MAX_FOR_FULLSEG : INT_STATION_MAX_FOR_ONESEG)];


        Logger.d(new StringBuilder().append("action ")
                                    .append((mIsDelete ? "delete" : "refer"))
                                    .append(": id is ")
                                    .append(String.format("0x%02X", mAffilicationId))
                                    .append(" for ")
                                    .append((mIsFullseg ? "fullseg" : "oneseg"))
                                    .toString());

        mListView = getListView();
        // onItemClick uses the clicked position directly as an index into mNvramNetworkId.
        mListView.setOnItemClickListener(this);

        createAfter();

        Logger.d("out");
    }

    @Override
    protected void onStart() {

        Logger.d("in");

        super.onStart();
        if (App.getInstance().isRestarting()) {
            Logger.d("out: restart");
            return;
        }

        Logger.d("out");
    }

    @Override
    public void onResume() {

        Logger.d("in");

        super.onResume();
        if (App.getInstance().isRestarting()) {
            Logger.d("out: restart");
            return;
        }

        Logger.d("out");
    }

    @Override
    protected void onPause() {

        Logger.d("in");

        super.onPause();
        if (App.getInstance().isRestarting()) {
            Logger.d("out: restart");
            return;
        }

        Logger.d("out");
    }

    @Override
    protected void onStop() {

        Logger.d("in");

        super.onStop();
        if (App.getInstance().isRestarting()) {
            Logger.d("out: restart");
            return;
        }

        if (AppUtility.isApplicationTransision(this)) {
            BackgroundManager.getInstance().backgroundExecute();
        }

        Logger.d("out");
    }

    @Override
    protected void onDestroy() {

        Logger.d("in");

        // Matches the early finish in onCreate: the flag is reset, and the cursor is neither used
        // nor closed.
        if (mIsNoProcessForCreateAndDestroy) {
            super.onDestroy();
            mIsNoProcessForCreateAndDestroy = false;

            Logger.d("out: do nothing");
            return;
        }

        super.onDestroy();
        // Closes the cursor from setList, which onCreate opened.
        if (mCursor != null) {
            Logger.i("mCursor.close()");
            mCursor.close();
            mCursor = null;
        }

        Logger.d("out");
    }

    /**
     * Adds the station name for a network ID to the list.
     * @param networkId network ID
     */
    private void showStationName(int networkId) {
        String name = getStationName(networkId);

        Logger.d("call: name = " + name);

        // An unknown station still gets a row with a generic label, so the adapter keeps exactly
        // one row per ID and row positions stay aligned with mNvramNetworkId.
        if (name != null) {
            mNvramStationArray.add(name);
        } else {
            // fall back to a generic label when the station is unknown
            mNvramStationArray.add(getResources().getString(R.string.label_broadcast_station));
        }
    }

    /**
     * Looks up the station name for a network ID in the channel table.
     * @param networkId network ID
     * @return station name, or null if not found
     */
    private String getStationName(int networkId) {

        Logger.d("in");

        // With no cursor, every station falls back to the generic label in showStationName.
        if (mCursor == null) {

            Logger.d("out: mCursor is null");
            return null;
        }


        // Linear scan that moves the cursor row by row; the first row whose networkID matches
        // wins, so duplicate network IDs resolve to the earliest row.
        for (int i = 0 ; i < mCursor.getCount(); i++) {

            mCursor.moveToPosition(i);
            int idx = mCursor.getInt(mCursor
                    .getColumnIndex("networkID"));
            if (idx == networkId) {
                String name = mCursor.getString(mCursor
                        .getColumnIndex("stationName"));

                Logger.d("out: networkId=" + idx
                        + ", stationName=" + name);

                return name;
            }
        }

        String ret = null;
        Logger.i("out: not found");

        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        Logger.d("in: position=" + position);

        // A position beyond the array, or a slot still holding 0 (the empty marker set by
        // clearNvramNetworkId), opens no dialog.
        if (mNvramNetworkId != null
                && mNvramNetworkId.length > position
                && mNvramNetworkId[position] != 0) {

            showConfirmDeleteOneDialog(this
                    ,new Runnable() {
                @Override
                public void run() {

                    // Runs only when the user confirms; position is captured as final for the
                    // callback.
                    startDeleteOneBmlNvram(position);
                }
            });

        }

        Logger.d("out");
    }

    /**
     * Deletes the BML NVRAM data of one station.
     * @param index position in the network ID array
     */
    private void startDeleteOneBmlNvram(int index) {
        // Out-of-range indexes are logged and ignored, so nothing is sent to the service.
        if (mNvramNetworkId == null || (mNvramNetworkId.length <= index)) {
            Logger.d( "Error: mNvramNetworkId=" + Arrays.toString(mNvramNetworkId) + 
                    ", index=" + index);
            return;
        }
        Logger.d( "in: affiliationId=" + String.format("0x%02X", mAffilicationId)
                + ", index=" + index 
                + ", networkid=" + String.format("0x%04X", mNvramNetworkId[index]) );

        // The service messages take an array, so the single ID is wrapped in a one-element array.
        int[] deleteArray = new int[1];
        deleteArray[0] = mNvramNetworkId[index];

        // mCancelToast is cleared so the RESPOND_DELETE_NVRAM result toast is not suppressed, then
        // the activity finishes with the request answered.
        if (mIsDelete) {
            // answer the delete request with OK and the chosen network ID
            mCancelToast = false;
            TunerServiceMessage.sendRespondDeleteNvram(this, 1, deleteArray);
            finish();

        } else {
            // The list is not changed here; it is rebuilt when the REMOVE_RAM reply reaches
            // handleMessage.
            TunerServiceMessage.sendRemoveRam(this, mAffilicationId, deleteArray);

        }

        Logger.d("out");
    }
    
    /**
     * Deletes the BML NVRAM data of all stations in the affiliation.
     */
    private void startDeleteAllBmlNvram() {
    	
    	Logger.d( "in: affilicationid=" + String.format("0x%02X", mAffilicationId));

    	// Delete-all sends an empty array together with the affiliation ID, unlike the one-element
    	// array in startDeleteOneBmlNvram.
    	int[] resNvramCnt = new int [0];
    	
    	
    	if (mIsDelete) {
    		// answer the delete request with OK and all network IDs
    		mCancelToast = false;

    		// The whole array goes out, trailing empty slots included; for example, 3 stations in
    		// a oneseg array send 8 entries, and the last 5 are 0.
    		TunerServiceMessage.sendRespondDeleteNvram(this, 1, mNvramNetworkId);
    		finish();
    		
    	} else {
    		TunerServiceMessage.sendRemoveRam(this, mAffilicationId, resNvramCnt);
    	}
    	
    	Logger.d("out");
    }

    /**
     * Requests the list of network IDs that hold BML NVRAM data.
     * @param aId affiliation ID
     */
    private void startGetBmlNvram(int aId) {

        Logger.v("call: aId=" + aId);

        // The reply arrives later as a REFER_RAM message whose bundle holds the IDs under
        // "network_id".
        TunerServiceMessage.sendReferRam(this, aId, mNvramNetworkId);
    }

    /**
     * Sets the channel cursor.
     * @param cursor channel cursor
     */
    private void updateCursor(Cursor cursor) {

        mCursor = cursor;

        Logger.d("call: mCursor.getCount():" + mCursor.getCount());
    }



    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);

        if (msg == null) {
            Logger.d("handleMessage msg null");
        } else {
            Logger.v("call: msg:" + msg.what);

            switch (msg.what) {

            // Clears IDs and rows; showStationlist(null) only re-attaches the empty adapter
            // without changing the empty label, then the current list is requested.
            case TunerServiceMessage.REGISTER_NOTIFY_MESSAGE_RECEIVER:
                Logger.i("REGISTER_NOTIFY_MESSAGE_RECEIVER ");
                clearNvramNetworkId();
                mNvramStationArray.clear();
                showStationlist(null);
                startGetBmlNvram(mAffilicationId);
                break;

            case TunerServiceMessage.REFER_RAM:
                Logger.i("REFER_RAM ");
                Bundle bndl = msg.getData();
                // The array may be null. Rows are appended to whatever the adapter already holds;
                // only the register and remove branches clear it first.
                int[] nvramlist = bndl.getIntArray("network_id");
                showStationlist(nvramlist);
                break;

            case TunerServiceMessage.REMOVE_RAM:
                Logger.i("REMOVE_RAM ");

                // arg1 of 0 means success; any other value only logs a warning and leaves the list
                // unchanged.
                if (msg.arg1 == 0) {
                    Logger.i("REMOVE_RAM_SUCCESS");

                    Toaster.showShort(mContext, R.string.toast_infol_bml_nvram_clear);

                    bndl = msg.getData();
                    int[] deletedlist = bndl.getIntArray("network_id");
                    clearNvramNetworkId();

                    // clear view and make new
                    mNvramStationArray.clear();
                    // The array from the reply becomes the new list, shown on top of the freshly
                    // cleared IDs and rows.
                    showStationlist(deletedlist);

                    // update delete all button
                    invalidateOptionsMenu();

                } else {
                    Logger.w("REMOVE_RAM NG");
                }

                break;

            // result of the delete response
            case TunerServiceMessage.RESPOND_DELETE_NVRAM:

                Logger.i("RESPOND_DELETE_NVRAM:" + msg.arg1);

                // onBackPressed sets mCancelToast before it sends its NG answer, so no toast
                // appears for that reply; a nonzero arg1 otherwise shows the error toast.
                if ( mCancelToast ) {
                    Logger.d("cancel toast");
                } else if (msg.arg1 != 0 ) {
                    Toaster.showShort(this, R.string.toast_infol_bml_nvram_clear_error1);
                } else {
                    Toaster.showShort(mContext, R.string.toast_infol_bml_nvram_clear);
                }

                break;

            default:
                break;
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {

        /** inflate menu. */
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bml_nvram_list_options, menu);

        Logger.v("call");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {

        Logger.v("show all delete button");

        MenuItem item;
        item = menu.findItem(R.id.menu_bml_nvram_delete_all);
        // Delete-all is enabled even when the list is empty.
        item.setEnabled(true);       
       

        return true;
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        Logger.d("call: item[%1$s]", item);

        final int id = item.getItemId();

        switch (id) {
        case android.R.id.home:
            // top (home) button click
            onBackPressed();
            break;

        // Delete-all runs only after the confirmation dialog's positive button.
        case R.id.menu_bml_nvram_delete_all:
            showConfirmDeleteDialog(this, 
                    new Runnable() {
                        @Override 
                        public void run() {
                            startDeleteAllBmlNvram();
                        }
                    });
            break;

        default:
            break;
        }

        // The superclass is called even after handling, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the stations for the given network IDs, highest ID first.
     * @param networkId network IDs
     */
    private void showStationlist(int[] networkId) {

        // The array is wrapped in Object[] so the varargs logger treats it as one argument, not as
        // elements.
        Logger.d("call: networkId[%1$s]", new Object[]{networkId});

        // A null array writes no IDs, but the adapter is still attached at the end.
        if (networkId == null) {

            Logger.i("REFER_RAM network_id is null");

        } else {

            if (networkId.length <= 0) {
                Logger.i("REFER_RAM network_id is 0");
                showNvramEmpty(true);

            } else if ( (mNvramNetworkId != null)
                    && (networkId.length <= mNvramNetworkId.length) ) {
                Logger.i("REFER_RAM network_id is 0\uff5e" + mNvramNetworkId.length);

                showNvramEmpty(false);
                 
                // Sorts the caller's array in place, ascending, then reads it backward: [0x10,
                // 0x30, 0x20] fills slots 0x30, 0x20, 0x10. Slots past the new count keep their
                // previous values.
                Arrays.sort(networkId);
                int networkid = 0;
                for (int i = 0; i < networkId.length; i++) {
                    
                    networkid = networkId[networkId.length - 1 - i];
                    Logger.i( "REFER_RAM index=" + i + ", networkId=" + networkid);
            
                    mNvramNetworkId[i] = networkid;

                    showStationName(mNvramNetworkId[i]);
                }
                        
            } else {

                LoggerRTM.e("REFER_RAM network_id is over");
                showNvramEmpty(true);
            }
        }

        // Runs on every path, so the view always shows the current adapter contents.
        setListAdapter(mNvramStationArray);
    }

    /**
     * Shows or hides the label for an empty NVRAM list.
     * @param show true to show the label
     */
    private void showNvramEmpty(boolean show) {

        Logger.d("call: show[%1$s]", show);

        TextView tv = (TextView) findViewById(R.id.nvram_empty);
        // A missing label view is only logged.
        if (tv == null) {
            Logger.d("TextView is null");
        } else {
            if (show) {
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Queries the channel table.
     * @param thisDirection unused
     * @return channel cursor
     */
    private Cursor setList(boolean thisDirection) {

        Logger.i("call");

        // Queries every column and every row of the channel table, unsorted; thisDirection is not
        // read.
        ContentProviderClientUtility cpcUtility = new ContentProviderClientUtility(this);
        Cursor result = cpcUtility.query(AirTunerDBTable.Channel.CONTENT_URI, 
                null, 
                null, null, null);

        return result;
    }

    /** Resets all entries of the network ID array to 0. */
    private void clearNvramNetworkId() {

        Logger.i("call");

        if (mNvramNetworkId == null) {
            return;
        }

        for (int i = 0; i < mNvramNetworkId.length; i++) {
            // Zero marks a slot as empty; onItemClick will not offer deletion for it.
            mNvramNetworkId[i] = 0;
        }
    }

    /**
     * Shows the confirmation dialog for deleting one station's data.
     * 
     * @param activity the Activity
     * @param positiveTask the task to run when select a positive button, can be null
     */
    public final static void showConfirmDeleteOneDialog(Activity activity, final Runnable positiveTask) {

        Logger.d("call: activity[%1$s] positiveTask[%2$s]", activity, positiveTask);

        // Builds the single-station confirmation; only the positive button runs the task, while
        // Cancel and an outside touch just dismiss the dialog.
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);

        builder.setTitle(R.string.label_broadcast_network_bml_nvram_clear);

        builder.setMessage(R.string.label_bml_nvram_clear_message);
        
        builder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveTask != null) {
                    positiveTask.run();
                }
            }
        });
        builder.setNegativeButton(R.string.label_general_cancel, null);
        AppUtility.setCanceledOnTouchOutside(builder, true);

        AlertDialogFragment.show(activity, builder);
    }
    
    /**
     * Shows the confirmation dialog for deleting all stations' data.
     * 
     * @param activity the Activity
     * @param positiveTask the task to run when select a positive button, can be null
     */
    public final static void showConfirmDeleteDialog(Activity activity, final Runnable positiveTask) {

    	Logger.d("call: activity[%1$s] positiveTask[%2$s]", activity, positiveTask);

    	// Same flow as showConfirmDeleteOneDialog, with the delete-all title and message.
    	final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);

    	builder.setTitle(R.string.label_bml_nvram_clear);

    	builder.setMessage(R.string.label_bml_nvram_clear_all_message);

    	builder.setPositiveButton(R.string.label_general_ok, new DialogInterface.OnClickListener() {

    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			if (positiveTask != null) {
    				positiveTask.run();
    			}
    		}
    	});
    	builder.setNegativeButton(R.string.label_general_cancel, null);
    	AppUtility.setCanceledOnTouchOutside(builder, true);

    	AlertDialogFragment.show(activity, builder);
    }

    @Override
    public void onBackPressed() {
        Logger.v("call");
        
        // In refer mode, oneseg lists return to LTBmlNvramListActivity and fullseg lists just
        // close. In delete mode, the pending request is answered with result 0 and no IDs.
        super.onBackPressed();

        if (! mIsDelete) {
            if (! mIsFullseg) {
                startActivity(new Intent(getApplicationContext(),
                        LTBmlNvramListActivity.class));
            }
        } else {
            // answer the pending delete request with NG
        	mCancelToast = true;
            TunerServiceMessage.sendRespondDeleteNvram(this, 0, null);
        }

        finish();
    }
}
