/*
 * Singleton whose tuner-service entry points return fixed results without doing any work:
 * checkResource reports NO_ERROR, open and requestResource report true, and the remaining methods
 * are empty.
 */
package jp.quavirel.px02.stationtv.mm;

import android.content.Context;

import jp.co.quavirel.px02.AirTunerService.Message.AssignType;
import jp.co.quavirel.px02.AirTunerService.Message.ConnectDeviceResult;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;

/**
 * <samp>MmbServiceAccess</samp>クラス
 */
public class MmbServiceAccess {
	private static final String TAG = "stationTV";
	
	private static MmbServiceAccess mInstance = new MmbServiceAccess();

	/**
	 * Null stands for no type being assigned; mAssigningType starts there and nothing in this
	 * class changes it.
	 */
	private static final ControlInterface.SourceTypeT NOT_ASSIGN = null;
    
	public static final int MMBSERVICE_NO_IF = -1;
	public static final int MMBSERVICE_CONNECT_START = 1;	    // MMBSERVICE_CONNECT_STARTの値

	public final int TMM_RESOURCE_ASSIGNED= 0;
	private ControlInterface.SourceTypeT mAssigningType = NOT_ASSIGN;
	IReleaseRequest mIReleaseRequest = null;

	private MmbServiceAccess(){};

    public static MmbServiceAccess getInstance(){
        return mInstance;
    }

    public void destroy() {
    }

    public ConnectDeviceResult checkResource(ControlInterface.SourceTypeT devicetype, AssignType atype, boolean irqflg) {
    	return ConnectDeviceResult.NO_ERROR;
    }

    /**
     * Only stores the callback; no method in this class invokes it.
     */
    public void registCallbackForReleaseResource(IReleaseRequest rq) {
        mIReleaseRequest = rq;
    }

	public void releaseResource() {
	}

	public boolean open(Context context) {
		return true;
	}

	public void close() {
	}

	/**
	 * Returns true unconditionally.
	 */
	public static boolean isNottvModel() {
		return true;
	}
	
	public static void setContext(Context context) {
	}

	public boolean requestResource(ControlInterface.SourceTypeT devicetype, AssignType atype, boolean irqflg) {
			return true;
	}
}
