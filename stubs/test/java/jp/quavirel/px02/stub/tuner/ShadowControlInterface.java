package jp.quavirel.px02.stub.tuner;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.co.quavirel.px02.AirTunerService.Message.FsProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.FsRecordEndInfo;
import jp.co.quavirel.px02.AirTunerService.Message.FsRecordStartInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdCardInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdContentEditable;
import jp.co.quavirel.px02.AirTunerService.Message.SdProfile;
import jp.co.quavirel.px02.AirTunerService.Message.SdProgramInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdRecordEndInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SdRecordStartInfo;
import jp.co.quavirel.px02.AirTunerService.Message.SegmentState;
import jp.co.quavirel.px02.AirTunerService.Message.EditContentActionType;
import jp.co.quavirel.px02.AirTunerService.Message.StorageType;
import jp.co.quavirel.px02.AirTunerService.common.BCasInfo;
import jp.co.quavirel.px02.AirTunerService.common.BmlType;
import jp.co.quavirel.px02.AirTunerService.common.BroadcastTypeT;
import jp.co.quavirel.px02.AirTunerService.common.ChannelInfo;
import jp.co.quavirel.px02.AirTunerService.common.EventInfo;
import jp.co.quavirel.px02.AirTunerService.common.NotifyStreamStatus;
import jp.co.quavirel.px02.AirTunerService.common.SoftCasInfo;
import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;

/**
 * Stand-in (not product code) for the USB tuner device and its native library: a Robolectric shadow of
 * ControlInterface. Each @Implementation answers the native ...Nt method of the same name; natives not
 * written here answer 0 / null / false, which is what their callers take as "done". What is on air
 * comes from the description file read by {@link OnAir}. The device's callbacks (the private
 * ...CallBackFromNt / doNotify... methods) are delivered from the device's own thread, after the native
 * call that causes them has returned. The device (found channels, recordings) lives as long as the run.
 */
@Implements(ControlInterface.class)
public class ShadowControlInterface {
    /** Time the scan spends on each physical channel 13..62. */
    static final long SCAN_STEP_MS = 40;
    /** Recording rates in KB a second (full-seg, one-seg) and the storage size in KB. */
    static final long FULLSEG_KBPS = 2000, ONESEG_KBPS = 50, STORAGE_KB = 8L * 1024 * 1024;

    @RealObject
    private ControlInterface real;

    private static Device device;
    /** Set by a test: the device then fails to start (init answers no handle). */
    public static boolean initFails;

    /** A recorded (or recording) programme. */
    static final class Recording {
        int programNo, serviceId, tsId, contentType, isProtected;
        boolean oneseg;
        StorageType storage;
        String title, programName, station;
        long startSec, endSec;
        short remoteId;

        long durationMs() {
            return (endSec - startSec) * 1000L;
        }

        long sizeKB() {
            return (endSec - startSec) * (oneseg ? ONESEG_KBPS : FULLSEG_KBPS);
        }
    }

    static final class Device {
        final OnAir air = OnAir.load();
        final Data data = new Data(air);
        final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "tuner stand-in");
            t.setDaemon(true);
            return t;
        });
        long lastHandle;
        final List<OnAir.Service> found = new ArrayList<>();
        ScheduledFuture<?> scan;
        int scanProgress;
        OnAir.Service tuned;
        Recording recording;
        final List<Recording> recordings = new ArrayList<>();
        int nextProgramNo = 1;
        Recording playing;
        long playPositionMs, playSinceMs, stopPositionMs = -1;
        boolean paused;
        int[] components = {-1, -1};
    }

    static synchronized Device device() {
        if (device == null) device = new Device();
        return device;
    }

    @Resetter
    public static synchronized void reset() {
        if (device != null) device.thread.shutdownNow();
        device = null;
        initFails = false;
    }

    /** Calls one of ControlInterface's private callbacks from the device thread. */
    private void upcall(String method, ClassParameter<?>... args) {
        device().thread.execute(() -> {
            try {
                ReflectionHelpers.callInstanceMethod(real, method, args);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    // ---- A. start / connect

    @Implementation
    protected long initNt(ControlInterface.SourceTypeT sourceType, ControlInterface.SegmentTypeT segmentType, boolean isFullsegBmlEnabled,
            ControlInterface.ProductTypeT product) {
        Device d = device();
        synchronized (d) {
            return initFails ? 0 : ++d.lastHandle;
        }
    }

    @Implementation
    protected int destroyNt(long instance) {
        Device d = device();
        synchronized (d) {
            d.tuned = null;
            d.playing = null;
        }
        return 0;
    }

    @Implementation
    protected ChannelInfo[] getChannelListNt(long instance) {
        Device d = device();
        synchronized (d) {
            return channels(d.found);
        }
    }

    static ChannelInfo channel(OnAir.Service v) {
        ChannelInfo c = new ChannelInfo();
        OnAir.Station s = v.station;
        c.setId(String.format("TR.%d.%04x.%04x", s.physicalChannel, s.networkId, v.serviceId));
        c.setPhysicalFrequency(s.frequency());
        c.setPhysicalChannelNumber(String.valueOf(s.physicalChannel));
        c.setBroadcastType(BroadcastTypeT.BROADCAST_TYPE_TR);
        c.setChannelNumber(v.number * 10);
        c.setNetworkId(s.networkId);
        c.setTsId(s.tsId);
        c.setServiceId(v.serviceId);
        c.setServiceType(v.type);
        c.setServiceName(v.name);
        c.setStationName(s.name);
        c.setAvailable(1);
        return c;
    }

    static ChannelInfo[] channels(List<OnAir.Service> services) {
        ChannelInfo[] out = new ChannelInfo[services.size()];
        for (int i = 0; i < out.length; i++) out[i] = channel(services.get(i));
        return out;
    }

    // ---- B. channel scan: physical channels 13..62, one step each SCAN_STEP_MS

    @Implementation
    protected int channelScanNt(long instance, BroadcastTypeT broadcastType, int timeoutSecond, boolean broadcastScanType) {
        Device d = device();
        synchronized (d) {
            if (broadcastType != BroadcastTypeT.BROADCAST_TYPE_TR || d.scan != null) return -1;
            d.found.clear();
            d.scanProgress = 0;
            final int[] channel = {13};
            d.scan = d.thread.scheduleWithFixedDelay(() -> {
                OnAir.Station s;
                boolean done;
                synchronized (d) {
                    if (d.scan == null) return;
                    s = d.air.station(channel[0]);
                    if (s != null) d.found.addAll(s.services);
                    d.scanProgress = (channel[0] - 12) * 2;
                    done = channel[0]++ == 62;
                    if (done) {
                        d.scan.cancel(false);
                        d.scan = null;
                    }
                }
                if (s != null) {
                    ReflectionHelpers.callInstanceMethod(real, "channelScanRegistTsNameNt",
                            ClassParameter.from(ChannelInfo[].class, channels(s.services)));
                }
                if (done) {
                    ReflectionHelpers.callInstanceMethod(real, "channelScanCallBackFromNt",
                            ClassParameter.from(BroadcastTypeT.class, broadcastType));
                }
            }, SCAN_STEP_MS, SCAN_STEP_MS, TimeUnit.MILLISECONDS);
            return 0;
        }
    }

    @Implementation
    protected int channelScanProgressNt(long instance) {
        Device d = device();
        synchronized (d) {
            return d.scanProgress;
        }
    }

    @Implementation
    protected int stopChannelScanNt(long instance) {
        Device d = device();
        synchronized (d) {
            if (d.scan == null) return -1;
            d.scan.cancel(false);
            d.scan = null;
            return 0;
        }
    }

    // ---- D. select channel

    @Implementation
    protected int selectChannelWithPhyChWithSubSegNt(long instance, int phyChNum, boolean isOneseg, short serviceId, short serviceIdSub,
            boolean isTunerModeOnesegOnly) {
        return tune(phyChNum, serviceId & 0xFFFF, isOneseg);
    }

    @Implementation
    protected int selectChannelWithConditionNt(long instance, ChannelInfo channelInfo, ChannelInfo.SelectChannelType_T selectType, boolean condition) {
        return tune(Integer.parseInt(channelInfo.getPhysicalChannelNumber()), channelInfo.getServiceId(), channelInfo.getIsOneseg());
    }

    /** Tunes to a physical channel; nothing on air there fails. The NIT, first frame and programme follow. */
    private int tune(int physicalChannel, int serviceId, boolean isOneseg) {
        Device d = device();
        OnAir.Station s = d.air.station(physicalChannel);
        if (s == null) return -1;
        OnAir.Service v = service(s, serviceId, isOneseg);
        synchronized (d) {
            d.tuned = v;
            d.playing = null;
        }
        upcall("doNotifyNitUpdateCallBack", ClassParameter.from(ChannelInfo[].class, channels(s.services)),
                ClassParameter.from(boolean.class, isOneseg));
        upcall("doNotifyStreamStatusCallBack", ClassParameter.from(NotifyStreamStatus.class,
                status(NotifyStreamStatus.InfoType_T.FIRST_FRAME_DISPLAYED, isOneseg)));
        if (v != null) {
            upcall("doNotifyProgramUpdateCallBack", ClassParameter.from(int.class, v.serviceId),
                    ClassParameter.from(boolean.class, isOneseg));
            components(v);
        }
        received(d, s, v);
        return 0;
    }

    /** The service asked for, else the station's first service of that segment. */
    private static OnAir.Service service(OnAir.Station s, int serviceId, boolean isOneseg) {
        for (OnAir.Service v : s.services) {
            if (serviceId != 0 && v.serviceId == serviceId) return v;
        }
        for (OnAir.Service v : s.services) {
            if (v.isOneseg() == isOneseg) return v;
        }
        return null;
    }

    private static NotifyStreamStatus status(NotifyStreamStatus.InfoType_T type, boolean isOneseg) {
        NotifyStreamStatus status = new NotifyStreamStatus();
        status.setInfoType(type);
        status.setAction(NotifyStreamStatus.Action_T.OCCURRED);
        status.setIsOneSeg(isOneseg);
        return status;
    }

    @Implementation
    protected int stopPreviewNt(long instance) {
        Device d = device();
        synchronized (d) {
            if (d.playing != null) {
                d.stopPositionMs = position(d);
                d.playing = null;
            }
        }
        return 0;
    }

    // ---- F. programmes

    private static EventInfo event(OnAir.Service v, OnAir.Airing a) {
        EventInfo e = new EventInfo();
        e.setId(a.eventId);
        e.setTitle(a.programme.title);
        e.setDescription(a.programme.description);
        e.setChannelTableID(channel(v).getId());
        e.setScheduledStartTime((int) (a.startMs / 1000));
        e.setScheduledEndTime((int) (a.endMs / 1000));
        return e;
    }

    /** The tuned station's service of the given segment. */
    private static OnAir.Service watching(Device d, Boolean isOneseg) {
        synchronized (d) {
            if (d.tuned == null || isOneseg == null || d.tuned.isOneseg() == isOneseg) return d.tuned;
            return service(d.tuned.station, 0, isOneseg);
        }
    }

    /** Up to count airings of a service that end after fromMs, the first skip of them left out. Asked from a later
     *  time than now, the list begins with the airings that start from then, not the one begun before it. */
    private static EventInfo[] events(OnAir.Service v, long fromMs, int skip, int count) {
        if (v == null) return null;
        List<EventInfo> out = new ArrayList<>();
        for (OnAir.Airing a : device().air.airings(v)) {
            if (a.endMs <= fromMs || (a.startMs < fromMs && a.startMs > System.currentTimeMillis())) continue;
            if (skip-- > 0) continue;
            if (out.size() == count) break;
            out.add(event(v, a));
        }
        return out.isEmpty() ? null : out.toArray(new EventInfo[0]);
    }

    @Implementation
    protected EventInfo getWatchingEventInfoNt(long instance) {
        EventInfo[] now = events(watching(device(), null), System.currentTimeMillis(), 0, 1);
        return now == null ? null : now[0];
    }

    @Implementation
    protected EventInfo getWatchingEventInfoBySegmentNt(long instance, boolean isOneseg) {
        EventInfo[] now = events(watching(device(), isOneseg), System.currentTimeMillis(), 0, 1);
        return now == null ? null : now[0];
    }

    @Implementation
    protected EventInfo[] getNextEventInfoBySegmentNt(long instance, boolean isOneseg) {
        return events(watching(device(), isOneseg), System.currentTimeMillis(), 1, 1);
    }

    @Implementation
    protected ChannelInfo getLastChannelNt(long instance) {
        OnAir.Service v = watching(device(), null);
        return v == null ? null : channel(v);
    }

    @Implementation
    protected EventInfo[] getEventListWithCountNt(long instance, ChannelInfo channel, long startTime, int count) {
        if (channel == null) return null;
        OnAir.Service v = device().air.service(channel.getServiceId());
        return events(v, startTime * 1000L, 0, count);
    }

    // ---- G. recording

    @Implementation
    protected int executeSdRecordStartNt(long instance, StorageType storageType, SdRecordStartInfo startInfo) {
        return recordStart(storageType, startInfo, true, 0, 0);
    }

    @Implementation
    protected int executeFsRecordStartNt(long instance, StorageType storageType, FsRecordStartInfo startInfo) {
        return recordStart(storageType, startInfo, false, startInfo.GetTransportStreamId() & 0xFFFF, startInfo.GetContentType());
    }

    private int recordStart(StorageType storageType, SdRecordStartInfo info, boolean oneseg, int tsId, int contentType) {
        Device d = device();
        synchronized (d) {
            if (d.tuned == null) return -2;
            if (d.recording != null) return -5;
            Recording r = new Recording();
            r.programNo = d.nextProgramNo++;
            r.storage = storageType;
            r.oneseg = oneseg;
            r.serviceId = info.GetServiceId() & 0xFFFF;
            r.tsId = tsId;
            r.contentType = contentType;
            r.title = String.valueOf(info.GetTitleName());
            r.programName = String.valueOf(info.GetProgramName());
            r.station = String.valueOf(info.GetStationName());
            r.startSec = info.GetRecordStartTime();
            r.remoteId = info.GetRemoteControlID();
            d.recording = r;
            return 0;
        }
    }

    @Implementation
    protected int executeSdRecordStopNt(long instance, StorageType storageType, SdRecordEndInfo recordEndInfo) {
        return recordStop(recordEndInfo);
    }

    @Implementation
    protected int executeFsRecordStopNt(long instance, StorageType storageType, FsRecordEndInfo recordEndInfo) {
        return recordStop(recordEndInfo);
    }

    private int recordStop(SdRecordEndInfo end) {
        Device d = device();
        synchronized (d) {
            if (d.recording == null) return -1;
            d.recording.endSec = Math.max(end.getRecordEndTime(), d.recording.startSec);
            d.recordings.add(d.recording);
            d.recording = null;
        }
        upcall("doNotifyContentsUpdateCallBack");
        return 0;
    }

    // ---- H. recorded contents, storage, edit

    private static List<Recording> recordings(Device d, StorageType storage, boolean oneseg) {
        List<Recording> out = new ArrayList<>();
        for (Recording r : d.recordings) {
            if (r.storage == storage && r.oneseg == oneseg) out.add(r);
        }
        return out;
    }

    @Implementation
    protected SdProgramInfo[] getSdProgramInfoNt(long instance, StorageType storageType) {
        Device d = device();
        synchronized (d) {
            List<SdProgramInfo> out = new ArrayList<>();
            for (Recording r : recordings(d, storageType, true)) {
                out.add(new SdProgramInfo(r.programNo, false, r.durationMs(), 0, r.title, r.programName, r.station, r.startSec, r.endSec,
                        r.remoteId, storageType.toDbValue(), 0, r.sizeKB() * 1024, 0, "PRG" + r.programNo + ".MOI",
                        SdProfile.SDPF_ISDB_T_MOBILE_VIDEO, r.isProtected));
            }
            return out.toArray(new SdProgramInfo[0]);
        }
    }

    @Implementation
    protected FsProgramInfo[] getFsProgramInfoNt(long instance, StorageType storageType) {
        Device d = device();
        synchronized (d) {
            List<FsProgramInfo> out = new ArrayList<>();
            for (Recording r : recordings(d, storageType, false)) {
                out.add(new FsProgramInfo(r.programNo, false, r.durationMs(), 0, r.title, r.programName, r.station, r.startSec, r.endSec,
                        r.remoteId, storageType.toDbValue(), 1, r.sizeKB() * 1024, 0, "PRG" + r.programNo + ".M2TS",
                        SdProfile.SDPF_TS_HD_VIDEO, (short) r.serviceId, (short) r.tsId, r.contentType, r.isProtected));
            }
            return out.toArray(new FsProgramInfo[0]);
        }
    }

    @Implementation
    protected SdCardInfo getSdCardInfoNt(long instance, StorageType storageType, int isFullseg) {
        Device d = device();
        synchronized (d) {
            long used = 0, usedSec = 0, onesegKB = 0, onesegSec = 0;
            for (Recording r : d.recordings) {
                if (r.storage != storageType) continue;
                used += r.sizeKB();
                usedSec += r.endSec - r.startSec;
                if (r.oneseg) {
                    onesegKB += r.sizeKB();
                    onesegSec += r.endSec - r.startSec;
                }
            }
            long free = STORAGE_KB - used;
            SdCardInfo info = new SdCardInfo(true, free, onesegKB, free / ONESEG_KBPS, onesegSec, STORAGE_KB, 99);
            info.setOnesegInfo(true);
            info.setFullsegInfo(free, used - onesegKB, free / FULLSEG_KBPS, usedSec - onesegSec, 99);
            return info;
        }
    }

    @Implementation
    protected SdCardInfo getSdCardLimitedInfoNt(long instance, StorageType storageType, int isFullseg) {
        return getSdCardInfoNt(instance, storageType, isFullseg);
    }

    @Implementation
    protected int executeSdEditContentNt(long instance, EditContentActionType actionType, int programNo, SdContentEditable sdeditable,
            StorageType storageType, int isFullseg) {
        Device d = device();
        synchronized (d) {
            for (Recording r : recordings(d, storageType, isFullseg == 0)) {
                if (r.programNo != programNo) continue;
                if (actionType == EditContentActionType.DELETE) {
                    d.recordings.remove(r);
                } else if (actionType == EditContentActionType.PROTECT_UPDATE) {
                    r.isProtected = sdeditable.GetProtectType();
                } else {
                    r.title = sdeditable.GetTitleName().toString();
                }
                return 0;
            }
            return -1;
        }
    }

    // ---- I. playback of a recording

    private static long position(Device d) {
        if (d.playing == null) return -1;
        long pos = d.playPositionMs + (d.paused ? 0 : System.currentTimeMillis() - d.playSinceMs);
        return Math.min(Math.max(pos, 0), d.playing.durationMs());
    }

    @Implementation
    protected int executeSelectContentWithProgramNoNt(long instance, int programNo, int offset, StorageType storageType, int isFullseg, int isPause) {
        Device d = device();
        synchronized (d) {
            for (Recording r : recordings(d, storageType, isFullseg == 0)) {
                if (r.programNo != programNo) continue;
                d.playing = r;
                d.playPositionMs = offset;
                d.playSinceMs = System.currentTimeMillis();
                d.paused = isPause != 0;
                d.stopPositionMs = -1;
                upcall("doNotifyStreamStatusCallBack", ClassParameter.from(NotifyStreamStatus.class,
                        status(NotifyStreamStatus.InfoType_T.START_OF_STREAM, r.oneseg)));
                upcall("doNotifyStreamStatusCallBack", ClassParameter.from(NotifyStreamStatus.class,
                        status(NotifyStreamStatus.InfoType_T.FIRST_FRAME_DISPLAYED, r.oneseg)));
                return 0;
            }
            return -1;
        }
    }

    @Implementation
    protected long getCurrentPositionNt(long instance) {
        Device d = device();
        synchronized (d) {
            return position(d);
        }
    }

    @Implementation
    protected long getStopStreamingPositionNt(long instance) {
        Device d = device();
        synchronized (d) {
            long pos = d.stopPositionMs;
            d.stopPositionMs = -1;
            return pos;
        }
    }

    @Implementation
    protected int seekNt(long instance, int referencePosition, long offset) {
        Device d = device();
        synchronized (d) {
            if (d.playing == null) return -1;
            long base = referencePosition == ControlInterface.SeekReferencePosition.FROM_HEAD.toValue() ? 0
                    : referencePosition == ControlInterface.SeekReferencePosition.FROM_CURRENT.toValue() ? position(d) : d.playing.durationMs();
            d.playPositionMs = base + offset;
            d.playSinceMs = System.currentTimeMillis();
            return 0;
        }
    }

    @Implementation
    protected int pauseNt(long instance) {
        return pause(true);
    }

    @Implementation
    protected int replayNt(long instance) {
        return pause(false);
    }

    private static int pause(boolean pause) {
        Device d = device();
        synchronized (d) {
            if (d.playing == null) return -1;
            d.playPositionMs = position(d);
            d.playSinceMs = System.currentTimeMillis();
            d.paused = pause;
            return 0;
        }
    }

    // ---- K. data broadcast: receiving while the tuned service's data broadcast comes in (see below)

    @Implementation
    protected boolean[] isBmlDataReceivingNt(long instance) {
        OnAir.Service v = watching(device(), null);
        return new boolean[] {receiving(device()), v != null && v.isOneseg()};
    }

    // ---- L. CAS card

    @Implementation
    protected BCasInfo getBCasInfoNt(long instance) {
        String[] cas = device().air.cas;
        if (cas == null) return null;
        BCasInfo info = new BCasInfo();
        info.setCasSystemId(Integer.parseInt(cas[1]));
        info.setMakerType(cas[2]);
        info.setVersion(Byte.parseByte(cas[3]));
        info.setIdString(cas[4]);
        return info;
    }

    // ---- M. antenna: the level of the tuned station

    @Implementation
    protected int getAntennaIntensityNt(long instance) {
        OnAir.Service v = watching(device(), null);
        return v == null ? 0 : v.station.level;
    }

    @Implementation
    protected String getAntennaIntensityStringNt(long instance) {
        return String.valueOf(getAntennaIntensityNt(instance));
    }

    // ---- N. dongle firmware

    @Implementation
    protected String getDongleFirmwareVersionNt(long instance) {
        return "1.00";
    }

    // ---- data broadcast, TV links, soft CAS: what the on-air file's bml, tvlink, softcas and rmp lines give

    /** The device's data-broadcast browser and soft CAS. */
    static final class Data {
        /** The service whose data broadcast is coming in, and the number of the latest reception. */
        OnAir.Service receiving;
        int reception;
        /** The keys pressed on data-broadcast pages (BmlType.KeyCode values), as the device took them. */
        final List<Integer> keys = new ArrayList<>();
        /** The soft CAS's maker id per transport stream: at first what the file gives. */
        final Map<Integer, String> rmp;

        Data(OnAir air) {
            rmp = new LinkedHashMap<>(air.rmpMakerIds);
        }
    }

    /** A station is tuned: the soft CAS holds its stream's maker id again, and the service's data broadcast is received. */
    private void received(Device d, OnAir.Station s, OnAir.Service v) {
        synchronized (d) {
            String maker = d.air.rmpMakerIds.get(s.tsId);
            if (maker != null) d.data.rmp.put(s.tsId, maker);
        }
        receiveData(d, v, true);
    }

    /** Receives a service's data broadcast: "receiving" at once; after the broadcast's receive time its page with the keys
     *  it uses, and, when tuned to it, the TV links it offers. A later reception or a service without one ends it. */
    private void receiveData(Device d, OnAir.Service v, boolean offerLinks) {
        OnAir.DataBroadcast b = d.air.dataBroadcast(v);
        int reception;
        synchronized (d) {
            d.data.receiving = b == null ? null : v;
            reception = ++d.data.reception;
        }
        if (b == null) return;
        upcall("doNotifyBmlNoteCallBack", ClassParameter.from(int.class, BmlType.Note.NOTE_DATA_RECEIVING.getValue()),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, v.isOneseg()));
        d.thread.schedule(() -> {
            synchronized (d) {
                if (d.data.reception != reception) return;
                d.data.receiving = null;
            }
            upcall("doNotifyBmlPreviewPositionCallBack", ClassParameter.from(int.class, b.width), ClassParameter.from(int.class, b.height),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, b.width),
                    ClassParameter.from(int.class, b.height), ClassParameter.from(int.class, b.keyFlags),
                    ClassParameter.from(boolean.class, v.isOneseg()));
            upcall("doNotifyBmlNoteCallBack", ClassParameter.from(int.class, BmlType.Note.NOTE_DATA_RECEIVING.getValue()),
                    ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, v.isOneseg()));
            for (OnAir.TvLink l : d.air.tvLinks) {
                if (!offerLinks || l.serviceId != v.serviceId) continue;
                Charset sjis = Charset.forName("Shift_JIS");
                upcall("doNotifyBmlTvLinkInfoCallBack", ClassParameter.from(byte[].class, l.title.getBytes(sjis)),
                        ClassParameter.from(byte[].class, l.uri.getBytes(sjis)), ClassParameter.from(byte[].class, l.outline.getBytes(sjis)),
                        ClassParameter.from(BmlType.TvLinkType.class, linkType(l.uri)), ClassParameter.from(long.class, l.expiry),
                        ClassParameter.from(int.class, v.station.networkId), ClassParameter.from(int.class, v.serviceId),
                        ClassParameter.from(byte[].class, new byte[0]));
            }
        }, b.receiveMs, TimeUnit.MILLISECONDS);
    }

    private static boolean receiving(Device d) {
        synchronized (d) {
            return d.data.receiving != null;
        }
    }

    /** A link without a URI is a memo, one to the web an HTML link, any other a link into the broadcast. */
    private static BmlType.TvLinkType linkType(String uri) {
        if (uri.isEmpty()) return BmlType.TvLinkType.CPROMEMO;
        return uri.startsWith("http") ? BmlType.TvLinkType.CPROHTML : BmlType.TvLinkType.CPROLINK;
    }

    @Implementation
    protected int setBmlKeyNt(long instance, BmlType.KeyState keyState, int keyCode, boolean existRect, int x, int y, int width, int height) {
        Device d = device();
        synchronized (d) {
            if (keyState == BmlType.KeyState.KEY_STATE_DOWN) d.data.keys.add(keyCode);
        }
        return 0;
    }

    /** What the device took from the data-broadcast keys so far (BmlType.KeyCode values). */
    public static List<Integer> bmlKeysPressed() {
        Device d = device();
        synchronized (d) {
            return new ArrayList<>(d.data.keys);
        }
    }

    /** Opens a TV link: the data broadcast of the service on air that offers a link to that URI under that network and
     *  service id is received; a link that names no such service fails (note E402). Action 1 (close) needs nothing. */
    @Implementation
    protected int setBmlActionFromTvLinkNt(long instance, int actionType, int tvLinkType, byte[] uri, int networkId, int serviceId,
            byte[] affiliationId, boolean isShowAV) {
        if (actionType != 0 || tvLinkType == BmlType.TvLinkType.CPROUNLINK.getValue()) return 0;
        Device d = device();
        OnAir.Service v = d.air.service(serviceId);
        String link = new String(uri, Charset.forName("US-ASCII"));
        for (OnAir.TvLink l : d.air.tvLinks) {
            if (v != null && v.station.networkId == networkId && l.serviceId == serviceId && l.uri.equals(link)) {
                receiveData(d, v, false);
                return 0;
            }
        }
        upcall("doNotifyBmlNoteCallBack", ClassParameter.from(int.class, BmlType.Note.ERROR_ARIB_E402.getValue()),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, true));
        return 0;
    }

    /** The dongle's soft CAS: its own maker id and the maker id it holds for each transport stream. */
    @Implementation
    protected SoftCasInfo getSoftCasInfoNt(long instance) {
        Device d = device();
        if (d.air.softCasMakerId == null) return null;
        SoftCasInfo info = new SoftCasInfo();
        info.setOriginalRmpMakerId(d.air.softCasMakerId);
        synchronized (d) {
            for (Map.Entry<Integer, String> e : d.data.rmp.entrySet()) info.setTsRmpMakerId((short) (int) e.getKey(), e.getValue());
        }
        return info;
    }

    /** Clears the maker ids held for the given transport streams, or for all when none is given. */
    @Implementation
    protected int clearSoftCasInfoNt(long instance, int clearType, short[] selectedRows) {
        Device d = device();
        synchronized (d) {
            if (selectedRows.length == 0) d.data.rmp.clear();
            for (short tsId : selectedRows) d.data.rmp.remove(tsId & 0xFFFF);
        }
        return 0;
    }

    // ---- segment switch, video/audio components, channel search

    /** The device takes the segment that the state puts in front and tunes that segment's service of the station. */
    @Implementation
    protected int setSegmentChangeNt(long instance, int segmentState, boolean isManual) {
        SegmentState state = SegmentState.getSegmentType(segmentState);
        if (state == SegmentState.STATE_UNKNOWN) return -1;
        boolean isOneseg = state == SegmentState.STATE_FIX_ONESEG || state == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_OFF
                || state == SegmentState.STATE_MAIN_ONESEG_SUB_DECODE_ON;
        OnAir.Service v = watching(device(), null);
        if (v == null || v.isOneseg() == isOneseg) return 0;
        return tune(v.station.physicalChannel, 0, isOneseg);
    }

    /** Reports the component tags of the programme on air on a service (one of each when its line gives none) and
     *  plays the first of each. */
    private void components(OnAir.Service v) {
        OnAir.Programme p = null;
        long now = System.currentTimeMillis();
        for (OnAir.Airing a : device().air.airings(v)) {
            if (a.startMs <= now && now < a.endMs) p = a.programme;
        }
        int[] video = p != null && p.videoTags != null ? p.videoTags : new int[] {v.isOneseg() ? 0x81 : 0x00};
        int[] audio = p != null && p.audioTags != null ? p.audioTags : new int[] {v.isOneseg() ? 0x83 : 0x10};
        Device d = device();
        synchronized (d) {
            d.components = new int[] {video[0], audio[0]};
        }
        upcall("doNotifyVideoComponentCallBack", ClassParameter.from(int.class, video.length), ClassParameter.from(int[].class, video));
        upcall("doNotifyAudioComponentCallBack", ClassParameter.from(int.class, audio.length), ClassParameter.from(int[].class, audio));
    }

    /** The video and audio component tags that the device plays. */
    public static int[] playingComponents() {
        Device d = device();
        synchronized (d) {
            return d.components.clone();
        }
    }

    @Implementation
    protected int setPlayEsComponentTagOnMultiVideoEsNt(long instance, int componentTag) {
        return play(0, componentTag);
    }

    @Implementation
    protected int setPlayEsComponentTagOnMultiAudioEsNt(long instance, int componentTag) {
        return play(1, componentTag);
    }

    private static int play(int which, int componentTag) {
        Device d = device();
        synchronized (d) {
            if (d.tuned == null) return -1;
            d.components[which] = componentTag;
            return 0;
        }
    }

    /** Steps through the physical channels from the one after channel, one step each SCAN_STEP_MS, up to the first
     *  station with a service of the segment asked for (or of either segment when the segment may change). The tuner
     *  sweeps for a search as for a scan, one sweep at a time. ChannelInterface passes the start channel, direction,
     *  segment, NIT timeout, auto segment change and data services only where the native names other things. */
    @Implementation
    protected int startChannelSearchNt(long instance, BroadcastTypeT broadcastType, int channel, boolean forward, boolean isOneseg,
            int nitTimeout, boolean isAutoSegment, boolean dataServiceOnly) {
        Device d = device();
        synchronized (d) {
            if (broadcastType != BroadcastTypeT.BROADCAST_TYPE_TR || d.scan != null) return -1;
            final int[] at = {channel, 0};
            d.scan = d.thread.scheduleWithFixedDelay(() -> {
                OnAir.Station s;
                boolean done;
                synchronized (d) {
                    if (d.scan == null) return;
                    at[0] = forward ? (at[0] >= 62 ? 13 : at[0] + 1) : (at[0] <= 13 ? 62 : at[0] - 1);
                    s = d.air.station(at[0]);
                    if (s != null && !isAutoSegment && service(s, 0, isOneseg) == null) s = null;
                    done = s != null || ++at[1] == 50;
                    if (done) {
                        d.scan.cancel(false);
                        d.scan = null;
                    }
                }
                ControlInterface.SearchState_T state = s != null ? ControlInterface.SearchState_T.FINISH
                        : done ? ControlInterface.SearchState_T.STOPPED : ControlInterface.SearchState_T.PROGRESS;
                ReflectionHelpers.callInstanceMethod(real, "doNotifyChannelSearch", ClassParameter.from(ControlInterface.SearchState_T.class, state),
                        ClassParameter.from(long.class, (long) at[0]), ClassParameter.from(long.class, (long) at[0]),
                        ClassParameter.from(boolean.class, s == null || service(s, 0, isOneseg) != null),
                        ClassParameter.from(boolean.class, s != null && service(s, 0, false) == null));
            }, SCAN_STEP_MS, SCAN_STEP_MS, TimeUnit.MILLISECONDS);
            return 0;
        }
    }

    @Implementation
    protected int stopChannelSearchNt(long instance) {
        return stopChannelScanNt(instance);
    }
}
