/*
 * Builds rows for a split channel list from the layout ID supplied by the base adapter. Each row
 * gets a now-watching icon on the current channel, and the list scrolls to that row. The remote
 * index is shown 1-based, and rank and point information appear only where the layout has those
 * views. The enabled state of every row depends on the global State. clearCurrentChannel resets
 * the current flag on all items so no row shows the icon after its next bind. A static helper
 * gives any view a scale-up-then-bounce animation.
 */
package jp.quavirel.px02.stationtv.localtuner.full;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import jp.quavirel.px02.stationtv.common.PxTextView;
import jp.quavirel.px02.stationtv.common.State;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class LTSplitChannelListAdapter extends LTSplitListAdapter<LTStationChannelData> {

    /** アニメーション用 */
    private static final float SCALE = 1.46f;

    /**
     * rank_icon and point_text may be missing from a layout, leaving iconRank_ and textPoint_
     * null; getView checks both before use.
     */
    private static class ViewHolder {
        ImageView icon_;
        TextView index_;
        PxTextView channelName_;
        ImageView iconRank_;
        TextView textPoint_;
    }

    public LTSplitChannelListAdapter(final Context context, final int resourceId,
            final List<LTStationChannelData> objects) {
        super(context, resourceId, objects);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The inflater is fetched on every call, even when a recycled row is reused.
        LayoutInflater inflater = (LayoutInflater) this.getAdapterContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        // A new row is inflated without attaching it to the parent. A recycled row is assumed to
        // carry the ViewHolder tag set here.
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            holder = setViewToHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items are read straight from the base list by position; a null item leaves a recycled
        // row showing its previous content.
        LTStationChannelData channelData = getList().get(position);
        if (channelData != null) {
            // The icon is cleared on rows that are not current, because a recycled row may still
            // carry it.
            if (channelData.isCurrent()) {
                holder.icon_.setImageResource(R.drawable.ic_nowwatching);
                ((ListView) parent).setSelection(position);// 再生中局に合わせてスクロールする
            } else {
                holder.icon_.setImageDrawable(null);
            }

            // A remote index of 2 is displayed as "3".
            holder.index_.setText("" + (channelData.getRemoconIndex() + 1));
            holder.channelName_.setText(channelData.getStationName());
            // 状態に従って、ディセーブル表示を変化させる
            holder.channelName_.setEnabled(isEnabled(position));
            holder.index_.setEnabled(isEnabled(position));
            if (isEnabled(position)) {
                holder.index_.setBackgroundResource(R.drawable.rect_primary);
            } else {
                holder.index_.setBackgroundResource(R.drawable.rect_disable);
            }

            // ランキング情報を設定
            if (holder.iconRank_ != null) {
                if (channelData.isRank1st()) {
                    holder.iconRank_.setImageResource(R.drawable.icon_rank_1st);
                    holder.iconRank_.setVisibility(View.VISIBLE);
                } else if (channelData.isRank2nd()) {
                    holder.iconRank_.setImageResource(R.drawable.icon_rank_2nd);
                    holder.iconRank_.setVisibility(View.VISIBLE);
                } else {
                    holder.iconRank_.setVisibility(View.GONE);
                }
            }
            // ポイント情報を設定
            if (holder.textPoint_ != null) {
                holder.textPoint_.setText(channelData.getPointString());
            }
        }

        return convertView;
    }

    /**
     * The result reflects State only at bind time; a state change shows in rows only once they are
     * rebound.
     */
    @Override
    public boolean isEnabled(final int position) {
        // 特定の状態では全項目を無効にする
        switch (State.getState()) {
        case State.RECORDING:
        case State.STARTING_RECORD:
        case State.STOPPING_RECORD:
        case State.STARTING_VIEW:
        case State.DEVICE_REQ_RECONNEC:
        case State.DEVICE_RECONNECTING:
            return false;
        default:
            return true;
        }
    }

    /**
     * A null list is ignored and null items are skipped.
     */
    public final void clearCurrentChannel() {
        List<LTStationChannelData> dataList = this.getList();
        if (dataList == null) {
            return;
        }
        Iterator<LTStationChannelData> iterator = dataList.iterator();
        LTStationChannelData data;
        while (iterator.hasNext()) {
            data = iterator.next();
            if (data == null) {
                continue;
            }
            data.setCurrent(false);
        }
    }

    private ViewHolder setViewToHolder(final View convertView) {
        ViewHolder holder = new ViewHolder();

        // The icon view is looked up by the support library's id rather than the app's R class.
        holder.icon_ = (ImageView) convertView.findViewById(android.support.coreui.R.id.icon);
        holder.index_ = (TextView) convertView.findViewById(R.id.index_text);
        holder.channelName_ = (PxTextView) convertView.findViewById(R.id.title_text);
        holder.iconRank_ = (ImageView) convertView.findViewById(R.id.rank_icon);
        holder.textPoint_ = (TextView) convertView.findViewById(R.id.point_text);
        return holder;
    }

    /**
     * 拡大した後にバウンドしながら元の大きさに戻るアニメーションを設定する。
     *
     * @param view 対象のView
     */
    public static void setAnimation(final View view) {
        // Any running animation is stopped first, so repeated calls do not stack.
        view.clearAnimation();
        // Both scales pivot on the view's center. The view grows to 1.46 times its size over 350
        // ms, then from 350 ms shrinks by 1/1.46 (about 0.685) over 450 ms. The combined factor
        // 1.46 × 0.685 ≈ 1.0 returns it to its original size after 800 ms.
        ScaleAnimation scaleUp = new ScaleAnimation(1.0f, SCALE, 1.0f, SCALE, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setDuration(350);
        scaleUp.setInterpolator(new AccelerateInterpolator());

        ScaleAnimation scaleDown = new ScaleAnimation(1.0f, 1.0f / SCALE, 1.0f, 1.0f / SCALE,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDown.setStartOffset(350);
        scaleDown.setDuration(450);
        scaleDown.setInterpolator(new BounceInterpolator());

        // false lets each child keep its own interpolator: accelerate while growing, bounce while
        // shrinking.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleUp);
        animationSet.addAnimation(scaleDown);
        // The animation is attached rather than started, so it runs when the view is next drawn.
        view.setAnimation(animationSet);
    }
}
