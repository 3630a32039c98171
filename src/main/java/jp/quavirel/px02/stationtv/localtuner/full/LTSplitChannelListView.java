/*
 * Shows the station list of one broadcast segment in listview01, turns a row tap into a tune
 * request, and decorates rows with viewing points fetched through ViewingPointApiClient. create
 * builds both adapters from the station manager's one-seg and full-seg lists, attaches the one
 * matching State.getSegmentState() (0 full-seg, 1 one-seg, anything else one-seg), and then
 * refreshes viewing points. A tap goes onItemClick → getStationChannelData → selectChannel, which
 * picks the service at slot 0 (full-seg) or 24 (one-seg) of the tapped station, stores it in
 * LTStationChannelManager and sends it to the tuner service. Viewing points are requested for the
 * service IDs of the attached list; onCompleteViewingPoint writes points and rank flags onto the
 * station data or schedules a retry, and the static mRequestTime limits refetching to once a
 * minute across all instances.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.quavirel.px02.stationtv.common.ScreenActivity;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.common.TunerServiceMessage;
import jp.quavirel.px02.stationtv.common.ViewingPointData;
import jp.quavirel.px02.stationtv.commonLib.StringUtility;
import jp.quavirel.px02.stationtv.commonLib.Tuple;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.IViewingPointClient;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSplitBar;
import jp.quavirel.px02.stationtv.localtuner.custom.ViewingPointApiClient;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class LTSplitChannelListView
        extends LinearLayout
        implements AdapterView.OnItemClickListener, IViewingPointClient.ViewingPointClientCallback
{
    /**
     * Adapters over the one-seg and full-seg station lists; both stay null until createChannelList
     * runs, and most methods return early or skip their work while they are null.
     */
    private LTSplitChannelListAdapter mAdapterOneSeg = null;
    private LTSplitChannelListAdapter mAdapterFulSeg = null;
    /**
     * Dialog hosting this view, set only by create(ChannelListDialog); when non-null it is
     * dismissed after every tap that reaches the end of selectChannel, whether or not a tune was
     * sent.
     */
    private ScreenActivity.ChannelListDialog dialog_ = null;
	private Context			mContext;
    /**
     * Pending 7-second retry after a failed viewing-point fetch; at most one is kept, because
     * onCompleteViewingPoint cancels it on every callback before deciding anything else.
     */
    private CountDownTimer mRetryTimer = null;
    /**
     * Consecutive failed fetches; reset to 0 on success and when retrying gives up.
     */
    private int mRetryCounter = 0;
	/**
	 * Split bar taken from LTScreenActivity when a channel is tuned in one-seg mode.
	 */
	private LTSplitBar splitBar_;

    public LTSplitChannelListView(Context context)
	{
        super(context);
        mContext = context;
    }

    public LTSplitChannelListView(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        mContext = context;
    }

    public LTSplitChannelListView(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Builds the list and refetches viewing points only if none were fetched successfully within
     * the last minute; otherwise it just replays the row animation.
     */
    public void create()
	{
        Logger.v("create");

        createChannelList();
        updateViewingPoint(false);
    }

    /**
     * Same as create(), but true forces a clear and a fresh viewing-point request regardless of
     * mRequestTime.
     */
    public void create(boolean flag)
	{
        Logger.v("create");

        createChannelList();
        updateViewingPoint(flag);
    }

    /**
     * The dialog is stored after the list is built, and selectChannel dismisses it after a tap.
     */
    public void create(ScreenActivity.ChannelListDialog dialog)
	{
        createChannelList();
        dialog_ = dialog;
        updateViewingPoint(false);
    }

    /**
     * Redraws both lists and scrolls the attached list toward the row of the station now tuned,
     * matched by remote-control index. It stops early if the list view, the current station, a
     * non-negative remote index or the needed adapter is missing; segment states other than 0 and
     * 1 redraw without scrolling.
     */
    public void update()
	{
        Logger.v("in");

        if (mAdapterOneSeg != null) mAdapterOneSeg.notifyDataSetChanged();
        if (mAdapterFulSeg != null) mAdapterFulSeg.notifyDataSetChanged();

        ListView listView = (ListView)findViewById(R.id.listview01);
        if (listView == null)
		{
            Logger.v("out. listView == null");
            return;
        }

        LTStationChannelData data =
                LTStationChannelManager.getInstance().getCurrentStationData();
        if (data == null)
		{
            Logger.v("out. data == null");
            return;
        }

        int remoconIndex = data.getRemoconIndex();
        if (remoconIndex < 0)
		{
            Logger.v("out. remoconIndex < 0");
            return;
        }
        Logger.v("remoconIndex=" + remoconIndex);

        switch (State.getSegmentState())
		{
			case 0: // フルセグ
				if (mAdapterFulSeg == null)
				{
					Logger.v("out. mAdapterFulSeg == null");
					return;
				}
				int fulSegCount = mAdapterFulSeg.getCount();
				// Every row with the same remote index gets a smoothScrollToPosition call, not
				// only the first one.
				for (int index = 0; index < fulSegCount; ++index)
				{
					LTStationChannelData stationData = mAdapterFulSeg.getItem(index);
					if (stationData != null)
					{
						if (stationData.getRemoconIndex() == remoconIndex)
						{
							// ﾘﾓｺﾝ番号が一致するﾁｬﾝﾈﾙﾃﾞｰﾀが存在する場合のみ
							listView.smoothScrollToPosition(index);
						}
					}
				}
				break;

			case 1: // ワンセグ
				if (mAdapterOneSeg == null)
				{
					Logger.v("out. mAdapterOneSeg == null");
					return;
				}
				int oneSegCount = mAdapterOneSeg.getCount();
				for (int index = 0; index < oneSegCount; ++index)
				{
					LTStationChannelData stationData = mAdapterOneSeg.getItem(index);
					if (stationData != null)
					{
						if (stationData.getRemoconIndex() == remoconIndex)
						{
							// ﾘﾓｺﾝ番号が一致するﾁｬﾝﾈﾙﾃﾞｰﾀが存在する場合のみ
							listView.smoothScrollToPosition(index);
						}
					}
				}
				break;

			default:
				Logger.v("default");
				break;
		}
		Logger.v("out");
	}

	/**
	 * Clears the current-channel mark in both adapters, then calls update so the lists redraw; the
	 * scroll step still follows whatever current station the manager holds.
	 */
	public final void clearCurrentChannel()
	{
		if (mAdapterOneSeg != null)
		{
			mAdapterOneSeg.clearCurrentChannel();
		}

		if (mAdapterFulSeg != null)
		{
			mAdapterFulSeg.clearCurrentChannel();
		}

		update();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A position outside the attached adapter gives null, which selectChannel ignores.
		selectChannel(getStationChannelData(position));
	}

    /**
     * Tunes to the tapped service. channel pairs the station with the slot index of its service (0
     * full-seg, 24 one-seg) from getStationChannelData. During a channel search, the search is
     * cancelled first, but only when the context is an LTScreenActivity; otherwise the tap is
     * dropped. Tapping the service already tuned (same remote index) sends nothing but still
     * dismisses the dialog, and a blank channel ID also skips tuning and falls through to the
     * dismiss.
     */
    protected void selectChannel(Tuple.Duo<LTStationChannelData, Integer> channel)
	{
        LTChannelData channelData = null;
        int remoconIndex = -1;
        String channelId = null;
        String subChannelId = null;
        LTStationChannelData stationData = null;
        int state = State.getState();

        Logger.v("in, state=" + state);

        if (channel == null)
		{
            Logger.v("out: data == null");
            return;
        }

        // ﾁｬﾝﾈﾙｻｰﾁの中断処理
        if (state == State.SEARCHING
                || state == State.SEARCHING_RECEIVE)
		{
            Context context = mContext;
            if (context == null || !(context instanceof LTScreenActivity))
			{
                Logger.w("out: now searching, so cancel channel select");
                return;
            }

            Logger.d("now searching, so first cancel search");
            LTScreenActivity activity = (LTScreenActivity) mContext;
            if (activity != null)
			{
                activity.cancelChannelSearch(false, true, true);
            }
        }

        stationData =  channel.getA();
        Integer index =  channel.getB();
        if (stationData == null)
		{
            Logger.i("out: tapped empty item. stationData == null");
            return;
        }

        // 選択したｻｰﾋﾞｽがｶﾚﾝﾄのｻｰﾋﾞスのﾃﾞｰﾀに含まれていることを確認する
        LTStationChannelManager.getInstance().checkCurrentStationData(stationData, true);

        // 選択したｻｰﾋﾞｽのｻｰﾋﾞｽ種別のﾁｬﾝﾈﾙﾃﾞｰﾀを取得する
        if (index == null)
		{
            Logger.v("out: index == null");
            return;
        }
        // index is the slot from getStationChannelData, so a one-seg tap reads getData(24) and a
        // full-seg tap getData(0).
        channelData = stationData.getData(index);

        // 取得したチャンネルデータがnullかチェックする
        if (channelData == null)
		{
            Logger.i("out: tapped empty item. channelData == null");
            return;
        }

        channelId = channelData.getChannelId();
        remoconIndex = channelData.getRemoconIndex();
        Logger.v("index=" + index + ", channelId=" + channelId + ", remoconIndex=" + remoconIndex);

        // 取得したチャンネルデータのチャンネルIDがnullかチェックする
        if ( !StringUtility.isNullOrWhiteSpace(channelId) )
		{
            LTChannelData currentChannelData
                    = LTStationChannelManager.getInstance().getCurrentChannelData();
            if ( currentChannelData != null
                    && remoconIndex == currentChannelData.getRemoconIndex() )
			{
                //リモコンIDが同じ場合
                Logger.v("remoconIndex == currentChannelData.getRemoconIndex()");
            }
			else
			{
                // リモコンIDが異なっている場合もしくは、カレントのチャンネルデータが無い場合

                // カレントのステーションデータをクリアする
                if (currentChannelData != null)
				{
                    // Cleared only when a channel is current, and before the new station is
                    // stored.
                    LTStationChannelManager.getInstance().clearCurrentStationData();
                }

                // 取得したチェック済みのカレントステーションデータをマネージャーに保持する
                LTStationChannelManager.getInstance()
                        .setCurrentStationData( stationData, index);

                // 副チャンネルIDを取得する
                subChannelId = LTStationChannelManager.getInstance().getSubChannelId();

                // 選局実行
                selectChannel((Activity) mContext, channelId, subChannelId);

                // UI更新
                update();
            }
        }

        // チャンネルリストダイアログが存在した場合はクローズする
        if ( dialog_ != null )
		{
            dialog_.dismiss();
        }
		return;
    }

    /**
     * Maps a list position to the station shown there and the slot index of its service: 24 when
     * the segment state equals State.ONESEG, 0 in every other state. Returns null when either
     * adapter is missing, the position is negative, or it is at or past the attached adapter's
     * count; with 5 rows, position 5 gives null. The station in the returned pair may itself be
     * null.
     */
    private final Tuple.Duo<LTStationChannelData,Integer> getStationChannelData(int position)
	{
		if (mAdapterOneSeg == null)
		{
			Logger.v("out. mAdapterOneSeg == null");
			return null;
		}

		if (mAdapterFulSeg == null)
		{
			Logger.v("out. mAdapterFulSeg == null");
			return null;
		}

        LTStationChannelData tempStationData = null;
        int serviceBase = -1;

        if (position < 0)
		{
            return null;
        }

        if ( State.getSegmentState() == State.ONESEG)
		{
            int count = mAdapterOneSeg.getCount();
            if (count > position)
			{
                // ワンセグの場合はワンセグ用のデータインデックスを使用
                tempStationData =
                        mAdapterOneSeg.getItem(position);
                serviceBase = 24;
            }
			else
			{
                // ListViewのpositionがAdapterのテーブルの範囲外
                Logger.v("out: position is out of bounds.");
                return null;
            }
        }
		else
		{
            int count = mAdapterFulSeg.getCount();
            if (count > position)
			{
                // ワンセグ以外の場合はフルセグ用のデータインデックスを使用
                tempStationData =
                        mAdapterFulSeg.getItem(position);
                serviceBase = 0;
            }
			else
			{
                // ListViewのpositionがAdapterのテーブルの範囲外
                Logger.v("out: position is out of bounds.");
                return null;
            }
        }
		return new Tuple.Duo<LTStationChannelData,Integer>(tempStationData,serviceBase);
	}

    /**
     * Creates fresh adapters over the manager's two station lists on each call and attaches one by
     * segment state, falling back to one-seg for unknown states; this view becomes the item-click
     * listener.
     */
    private void createChannelList()
	{
        Logger.v("createChannelList");

        // リストビューを取得
        ListView list = (ListView) findViewById(R.id.listview01);

        // ｺﾝﾃｷｽﾄを取得
        Context context = getContext();

        // ListViewとAdapterを紐付け
        mAdapterOneSeg = new LTSplitChannelListAdapter(
                context, R.layout.view_screen_panel_channel_list_adapter_lt,
                LTStationChannelManager.getInstance().getOneSegStationList());

        mAdapterFulSeg = new LTSplitChannelListAdapter(
                context, R.layout.view_screen_panel_channel_list_adapter_lt,
                LTStationChannelManager.getInstance().getFullSegStationList());

        switch (State.getSegmentState()) {
			case 1:
				list.setAdapter(mAdapterOneSeg);
				break;
			case 0:
				list.setAdapter(mAdapterFulSeg);
				break;
			default:
				list.setAdapter(mAdapterOneSeg);
				break;
		}

        // リストアイテムがタップされた時の処理
        list.setOnItemClickListener(this);

		return;
    }

	/**
	 * Attaches the one-seg or full-seg adapter without touching viewing points, skipping
	 * setAdapter when that adapter is already attached.
	 */
	private void switchSeg(boolean isOne)
	{
		ListView list = (ListView)findViewById(R.id.listview01);
		if (isOne)
		{
            if (list.getAdapter() != mAdapterOneSeg)
			{
                list.setAdapter(mAdapterOneSeg);
            }
        }
		else
		{
            if (list.getAdapter() != mAdapterFulSeg)
			{
                list.setAdapter(mAdapterFulSeg);
            }
        }
	}

    /**
     * Re-attaches the adapter that fits the current segment state and returns true only when it
     * changed, after a forced viewing-point refresh for the new list; false means the right
     * adapter was already showing.
     */
    public boolean switchSeg()
	{
        ListView list = (ListView)findViewById(R.id.listview01);

        switch (State.getSegmentState()) {
			case 1:
				if (list.getAdapter() != mAdapterOneSeg)
				{
					list.setAdapter(mAdapterOneSeg);
					updateViewingPoint(true);
					return true;
				}
				break;

			case 0:
				if (list.getAdapter() != mAdapterFulSeg)
				{
					list.setAdapter(mAdapterFulSeg);
					updateViewingPoint(true);
					return true;
				}
				break;

			default:
				if (list.getAdapter() != mAdapterOneSeg)
				{
					list.setAdapter(mAdapterOneSeg);
					updateViewingPoint(true);
					return true;
				}
				break;
		}
        return false;
    }

    /**
     * Sends the tune request. channelId must not be blank, or IllegalArgumentException is thrown;
     * selectChannel(channel) checks this before calling. The temp channel ID is cleared and set
     * before the message goes out, the sub-channel variant is used only for a non-blank
     * subChannelId, and current program info is cleared afterwards; in one-seg mode with an
     * LTScreenActivity the split bar's curtain is also shown.
     */
    protected void selectChannel(Activity activity, String channelId, String subChannelId)
	{
        Logger.d("LTSplitChannelListView#selectChannel");
        Logger.d("channelId : " + channelId);
        Logger.d("subChannelId : " + subChannelId);

        if ( StringUtility.isNullOrWhiteSpace(channelId) )
		{
            throw new IllegalArgumentException("Channel ID is null or empty.");
        }

        // 一時保持用のチャンネルIDをクリアする
        LTStationChannelManager.getInstance().clearTempChannelId();

        // 選択したチャンネルのチャンネルIDを保持する
        LTStationChannelManager.getInstance().setTempChannelId(channelId, subChannelId);

        // 選局メッセージをサービスに投げる
        if ( !StringUtility.isNullOrWhiteSpace(subChannelId) )
		{
            TunerServiceMessage.sendSelectChannel(activity, channelId, subChannelId);
        }
		else
		{
            TunerServiceMessage.sendSelectChannel(activity, channelId);
        }

        LTCurrentProgramManager.getInstance().clearCurrentProgramInfo();

		// チャンネルボタンクリック時に1SEG方向のときはバーをカーテン中にする
		if ((State.getSegmentState() == State.ONESEG)
			&& (activity instanceof LTScreenActivity))
		{
			splitBar_ = ((LTScreenActivity) activity).getLTSplitBar();
			splitBar_.setBmlCurtainVisibility(VISIBLE);
			splitBar_.startOneSegBmlAndBlackBackgroundOfReceiving();
		}
    }

    // viewing point の更新
    public void updateViewingPoint(boolean all)
	{
        if(all)
		{
            clearViewingPoint();
            requestViewingPoint(null, null);
        }
		else
		{
            Calendar beforeOneMin = Calendar.getInstance();
            beforeOneMin.add(Calendar.MINUTE, -1);

            if( mRequestTime == null || mRequestTime.before(beforeOneMin) )
			{
                clearViewingPoint();
                requestViewingPoint(null, null);
            }
			else
			{
                // UI 更新
                setAnimationWithDelay();
            }
        }
    }

    /**
     * Handles the API result for the attached segment's list. Success needs result 0 and a
     * non-null list: each station's service (slot 0 full-seg, slot 24 one-seg) is matched by
     * service ID against pointList, the first match sets the point and rank flags, and stations
     * absent from the response get point 0 with both flags off. A station whose service ID matches
     * an entry with rank 2 gets rank2nd true and rank1st false. Success also stamps mRequestTime
     * and resets the retry count.
     */
    @Override
    public void onCompleteViewingPoint(int result, List<ViewingPointData> pointList)
	{

        // Cancelling first means a late result never leaves a second retry timer running.
        if (mRetryTimer != null)
		{
            mRetryTimer.cancel();
            mRetryTimer = null;
        }

        if(result == 0 && pointList != null)
		{
            mRetryCounter = 0;
            mRequestTime = Calendar.getInstance();

            switch (State.getSegmentState())
			{
				case 0:
					if (mAdapterFulSeg != null)
					{
						List<LTStationChannelData> adapterList = mAdapterFulSeg.getList();
						for(LTStationChannelData stationData : adapterList)
						{
							// Stations with no full-seg service are left untouched and keep
							// whatever point they had.
							if (stationData == null || stationData.getData(0) == null)
							{
								continue;
							}
							boolean isServiceMatched = false;
							int stationChannelCode = stationData.getData(0).getServiceID();
							for(int j = 0; j< pointList.size(); j++)
							{
								ViewingPointData vpData = pointList.get(j);
								if(stationChannelCode == vpData.getServiceId())
								{
									stationData.setPoint(vpData.getPoint());
									stationData.setRank1st(vpData.getRank() == 1);
									stationData.setRank2nd(vpData.getRank() == 2);
									isServiceMatched = true;
									break;
								}
							}
							if(!isServiceMatched)
							{
								// 0 here differs from the -1 written by clearViewingPoint,
								// separating services missing from the response from cleared ones.
								stationData.setPoint(0);
								stationData.setRank1st(false);
								stationData.setRank2nd(false);
							}
						}
						mAdapterFulSeg.notifyDataSetChanged();

						setAnimationWithDelay();
					}
					break;

				case 1:
					if (mAdapterOneSeg != null)
					{
						List<LTStationChannelData> oneAdapterList = mAdapterOneSeg.getList();
						for(LTStationChannelData stationData : oneAdapterList)
						{
							if (stationData == null || stationData.getData(24) == null)
							{
								continue;
							}
							boolean isServiceMatched = false;
							int stationChannelCode = stationData.getData(24).getServiceID();
							for(int j = 0; j< pointList.size(); j++)
							{
								ViewingPointData vpData = pointList.get(j);
								if(stationChannelCode == vpData.getServiceId())
								{
									stationData.setPoint(vpData.getPoint());
									stationData.setRank1st(vpData.getRank() == 1);
									stationData.setRank2nd(vpData.getRank() == 2);
									isServiceMatched = true;
									break;
								}
							}
							if(!isServiceMatched)
							{
								stationData.setPoint(0);
								stationData.setRank1st(false);
								stationData.setRank2nd(false);
							}
						}
						mAdapterOneSeg.notifyDataSetChanged();

						setAnimationWithDelay();
					}
					break;

				// Unknown segment states store no points, yet mRequestTime is still stamped above.
				default:
					break;
			}

        }
		else
		{
            // viewingpointの取得に失敗した場合のリトライ処理

            Logger.d("Fail to get ViewingPoint. count = " + mRetryCounter );

            // Counter values 0 through 3 each schedule one more retry, so a run of failures makes
            // at most four retries after the first request before giving up and resetting to 0.
            if (mRetryCounter > 3)
			{
                mRetryCounter = 0;
                Logger.d("NotRetry is over, then stop getting ViewingPoint.");
                return;
            }

            mRetryCounter++;

            // 7秒後に再取得する
            mRetryTimer = new CountDownTimer(7000L, 7000L) {

                public void onTick(long millisUntilFinished) {
                    // no process
                }

                public void onFinish() {
                    // 再取得処理、再度requestViewingPointが呼ばれる
                    requestViewingPoint(null,null);
                }
            };
            mRetryTimer.start();
        }
	}

    /**
     * Collects the service ID at slot 0 (full-seg) or 24 (one-seg) of each station in the attached
     * list and requests their points with this view as callback. An empty list sends nothing, so
     * no callback, retry or mRequestTime update follows. Every caller here passes null for both
     * program IDs.
     */
    private void requestViewingPoint(String programId, String programEditId)
	{

        List<Integer> serviceList = new ArrayList<Integer>();

        switch (State.getSegmentState())
		{
			case 0:
				if (mAdapterFulSeg != null)
				{
					List<LTStationChannelData> adapterList = mAdapterFulSeg.getList();
					for(LTStationChannelData stationData : adapterList)
					{
						if (stationData != null && stationData.getData(0) != null)
						{
							serviceList.add(stationData.getData(0).getServiceID());
						}
					}
				}
				break;

			case 1:
				if (mAdapterOneSeg != null)
				{
					List<LTStationChannelData> adapterList = mAdapterOneSeg.getList();
					for(LTStationChannelData stationData : adapterList)
					{
						if (stationData != null && stationData.getData(24) != null)
						{
							serviceList.add(stationData.getData(24).getServiceID());
						}
					}
				}
				break;

			default:
				break;
		}

        if(serviceList.size() > 0)
		{
            Integer[] channelArray = serviceList.toArray(new Integer[serviceList.size()]);
            ViewingPointApiClient viewingpointClient = new ViewingPointApiClient(this);
            viewingpointClient.request(mContext, programId, programEditId, channelArray);
        }
    }

    /**
     * Sets each station in the attached list to point -1 with both rank flags off and redraws;
     * unknown segment states change nothing.
     */
    private void clearViewingPoint()
	{
		switch (State.getSegmentState())
		{
			case 0:
				if (mAdapterFulSeg != null)
				{
					List<LTStationChannelData> adapterList = mAdapterFulSeg.getList();
					for(LTStationChannelData stationData : adapterList)
					{
						stationData.setPoint(-1);
						stationData.setRank1st(false);
						stationData.setRank2nd(false);
					}
					mAdapterFulSeg.notifyDataSetChanged();
				}
				break;

			case 1:
				if (mAdapterOneSeg != null)
				{
					List<LTStationChannelData> adapterList = mAdapterOneSeg.getList();
					for(LTStationChannelData stationData : adapterList)
					{
						stationData.setPoint(-1);
						stationData.setRank1st(false);
						stationData.setRank2nd(false);
					}
					mAdapterOneSeg.notifyDataSetChanged();
				}
				break;

			default:
				break;
		}
    }

    /**
     * Runs setAnimation 200 ms later through a Handler bound to the calling thread's Looper, which
     * that thread must have.
     */
    private void setAnimationWithDelay()
	{
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                setAnimation();
            }
        }, 200);
    }

    /**
     * Animates only the rows currently on screen, the ListView's children: the rank icon when
     * visible, and the point text only in rows that contain a rank icon view, visible or not.
     */
    private void setAnimation()
	{

        ListView listView = (ListView)findViewById(R.id.listview01);
        if (listView == null)
		{
            Logger.v("out. listView == null");
            return;
        }

        for(int i=0; i < listView.getChildCount(); i++)
		{

            // ランキングアイコンのアニメーションとポイントのアニメーション設定
            View rankIconView = listView.getChildAt(i).findViewById(R.id.rank_icon);
            if( rankIconView != null )
			{
                if(rankIconView.getVisibility() == View.VISIBLE)
				{
                    LTSplitChannelListAdapter.setAnimation(rankIconView);
                }

                View pointView = listView.getChildAt(i).findViewById(R.id.point_text);
                if( pointView != null )
				{
                    LTSplitChannelListAdapter.setAnimation(pointView);
                }
            }
        }
    }

	public void updateKeyState()
	{
	}

	/**
	 * Static, so one successful fetch limits refetching for every instance of this view for the
	 * next minute; null until the first success.
	 */
	private static Calendar mRequestTime; // 前回要求成功時のリクエスト時間
}
