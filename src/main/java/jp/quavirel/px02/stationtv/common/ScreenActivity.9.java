package jp.quavirel.px02.stationtv.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import jp.co.quavirel.px02.AirTunerService.Message.AribErrorInfo;
import jp.quavirel.px02.stationtv.common.dialogs.BasePauseFinishDialogFragment;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.AppGeneralSetting;
import jp.quavirel.px02.stationtv.localtuner.full.ChannelSaveActivity;
import jp.quavirel.px02.stationtv.localtuner.full.ChannelSettingChannelEditActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelSettingAdapter;
import jp.quavirel.px02.stationtv.localtuner.full.LTChannelSettingData;
import jp.quavirel.px02.stationtv.localtuner.full.LTScreenActivity;
import jp.quavirel.px02.stationtv.localtuner.full.LTStationChannelManager;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

/**
 * 
 * Screen用共通Activity
 *
 */
@SuppressLint("NewApi")
public class ScreenActivity extends BaseActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnSystemUiVisibilityChangeListener, DirectVideoView.DirectVideoViewInterface, HandleManager, ChangeScreenListener {
	/**
	 * 
	 * チャンネル設定ダイアログ
	 */
	public static final class ChannelSettingDialog extends BasePauseFinishDialogFragment implements AdapterView.OnItemClickListener {
		/**
		 * Kept so update() can refresh the rows after the dialog is built.
		 */
		private LTChannelSettingAdapter adapter_ = null;

		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			adapter_ = new LTChannelSettingAdapter(getActivity(), android.R.layout.simple_list_item_1, createList());
			final ListView listView = new DividerListView(getActivity());
			listView.setAdapter(adapter_);
			listView.setOnItemClickListener(this);
			listView.setDivider(getResources().getDrawable(R.drawable.divider));
			// One-pixel divider drawn with the app's divider drawable.
			listView.setDividerHeight(1);
			return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.dlg_title_channel_setting)
			.setView(listView)
			.create();
		}

		/**
		 * Does nothing until createDialog has built the adapter.
		 */
		public void update() {
			if(adapter_ != null)
				adapter_.notifyDataSetChanged();
		}

		private List<LTChannelSettingData> createList() {
			Logger.d("in");
			final List<LTChannelSettingData> list = new ArrayList<LTChannelSettingData>();
			 final int segmentType = LTSharedPreferences.getInstance().getSegmentTypeSetting(getActivity());
			final String[] titles        = getResources().getStringArray(R.array.array_channel_setting_dialog);
			// In states 0 and 1 every row is added disabled; otherwise each row's enabled flag
			// comes from the channel manager.
			if (State.getState() == 0 ||
				State.getState() == 1) {
				list.add(new LTChannelSettingData(titles[0], false));
				list.add(new LTChannelSettingData(titles[1], false));
				// The titles[2] row is added only when the segment state or the segment type
				// setting is 0, so the list holds either five or six rows.
				if ((State.getSegmentState() == 0) || (segmentType == 0)) {
					list.add(new LTChannelSettingData(titles[2], false));
				}
				list.add(new LTChannelSettingData(titles[3], false));
				list.add(new LTChannelSettingData(titles[4], false));
				list.add(new LTChannelSettingData(titles[5], false));
			} else {
				list.add(new LTChannelSettingData(titles[0], true));
				list.add(new LTChannelSettingData(titles[1],
						LTStationChannelManager.getInstance().canSelectService()));
				if ((State.getSegmentState() == 0) || (segmentType == 0)) {
					list.add(new LTChannelSettingData(titles[2], true));
				}
				// Switching area is offered only when the manager's list holds more than one
				// entry.
				list.add(new LTChannelSettingData(titles[3],
						LTStationChannelManager.getInstance().getListSize() > 1));
				list.add(new LTChannelSettingData(titles[4], true));
				// Saving is offered only while the current station data is not appropriate.
				list.add(new LTChannelSettingData(titles[5],
						!LTStationChannelManager.getInstance().isAppropriateCurrentStationData()));
			}
			Logger.d("out");
			return list;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				// Cleared on every click, and set again only on the channel edit path, so a stale
				// true never survives another choice.
				act.mBackFromChannelEdit = false;

				// Clicks on disabled rows still arrive here; returning leaves the dialog open and
				// does nothing else.
				if (!view.isEnabled()) {
					return;
				}

				// While recording, no row can act; a toast is shown and the dialog closes.
				if (State.isRecording()) {
					Toaster.showShort(getActivity(), R.string.toast_error_keep_recording_cannot_use);
					dismiss();
					return;
				}

				final String[] titles = getResources().getStringArray(R.array.array_channel_setting_dialog);
				final String selectItem = ((LTChannelSettingData)parent.getItemAtPosition(position)).getTitle();

					// Rows are matched by title, not position, because the titles[2] row may be
					// left out and shift every later position by one.
					if (selectItem.equals(titles[0])) {
						// The search is started only when the base layout exists; if it cannot
						// start now, it is queued to wait.
						if(act.baseLayout_ != null)
							if (!act.tryStartChannelSearch())
								act.waitStartChannelSearch();
					} else if (selectItem.equals(titles[1])) {
						act.showSelectServiceDialog();
					} else if (selectItem.equals(titles[2])) {
						new ThreeNumberChDialog().show(getFragmentManager(), "StationTV");
					} else if (selectItem.equals(titles[3])) {
						new AreaSwitchDialog().show(getFragmentManager(), "StationTV");
					} else if (selectItem.equals(titles[4])) {
						// The surface is released to the tuner service before another screen takes
						// over.
						act.setSurfaceNullToTunerService();
						act.cancelLandscapeFullscreen(Param.isLandscape(getActivity()));
						final Intent intent = new Intent(getActivity(), ChannelSettingChannelEditActivity.class);
						// The caller's local class name goes with the intent under
						// "intent_name_activity".
						intent.putExtra("intent_name_activity", getActivity().getLocalClassName());
						act.waitChangeScreen(intent);

						// チャンネル編集画面からの復帰時にアプリのリロードを可能とする.
						BaseWebViewClient.getInstance().enableReloadUrl(true);
						// Set after the screen change is queued, so the flag marks a return from
						// the edit screen.
						act.mBackFromChannelEdit = true;
					} else if (selectItem.equals(titles[5])) {
						act.setSurfaceNullToTunerService();

						// The current channel's ID is passed to the save screen as "channelID".
						final String chId = LTStationChannelManager.getInstance().getCurrentChannelData().getChannelId();

						final Intent intent = new Intent(getActivity(), ChannelSaveActivity.class);
						intent.putExtra("intent_name_activity", getActivity().getLocalClassName());
						intent.putExtra("channelID", chId);
						// This path starts the activity directly instead of going through
						// waitChangeScreen.
						act.showNaviLandscape();
						startActivity(intent);
					}
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}
	}

	/**
	 * 
	 * エリア変更NotifyダイアログFragment
	 */
	public static final class NotifyChangeAreaDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			final LTChannelSettingAdapter adapter = new LTChannelSettingAdapter(getActivity(), android.R.layout.simple_list_item_1, createList());
			final ListView listView = new DividerListView(getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setDivider(getResources().getDrawable(R.drawable.divider));
			listView.setDividerHeight(1);
			return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.dlg_title_networkid_change)
			.setView(listView)
			.setNegativeButton(R.string.label_general_cancel, this)
			.create();
		}

		/**
		 * Always three rows in titles order, so onItemClick can switch on position.
		 */
		private List<LTChannelSettingData> createList() {
			final List<LTChannelSettingData> list = new ArrayList<LTChannelSettingData>();
			final String[] titles = getResources().getStringArray(R.array.array_change_area_dialog);
			// Switching area is enabled only when all current station data is appropriate.
			list.add(new LTChannelSettingData(titles[0], LTStationChannelManager.getInstance().isAppropriateCurrentStationDataAll()));
			// Editing channels is disabled while recording.
			list.add(new LTChannelSettingData(titles[1], !State.isRecording()));
			list.add(new LTChannelSettingData(titles[2], !LTStationChannelManager.getInstance().isAppropriateCurrentStationData()));
			return list;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// Checked before the cast; while recording every row shows the toast and closes the
			// dialog.
			if (State.isRecording()) {
				Toaster.showShort(getActivity(), R.string.toast_error_keep_recording_cannot_use);
				dismiss();
				return;
			}
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				// Positions 0, 1 and 2 match the three rows built by createList.
				switch (position) {
					case 0:
						new AreaSwitchDialog().show(getFragmentManager(), "StationTV");
						break;
					case 1: {
						act.setSurfaceNullToTunerService();
						final Intent intent = new Intent(getActivity(), ChannelSettingChannelEditActivity.class);
						intent.putExtra("intent_name_activity", getActivity().getLocalClassName());
						act.waitChangeScreen(intent);
						}
						break;
					case 2: {
						act.setSurfaceNullToTunerService();
						final String chId = LTStationChannelManager.getInstance().getCurrentChannelData().getChannelId();

						final Intent intent = new Intent(getActivity(), ChannelSaveActivity.class);
						intent.putExtra("intent_name_activity", getActivity().getLocalClassName());
						intent.putExtra("channelID", chId);
						act.showNaviLandscape();
						startActivity(intent);
						}
						break;
				}
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}

		@Override
		public void onClick(final DialogInterface dialog, final int position) {
			// The cancel button only closes the dialog.
			dismiss();
		}
	}

	/**
	 * 
	 * 番組一覧/G-GUIDE選択ダイアログ
	 */
	public static final class ProgramListDialog extends BasePauseFinishDialogFragment implements AdapterView.OnItemClickListener {
		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, createList());
			final ListView listView = new ListView(getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.label_epg)
			.setView(listView)
			.create();
		}

		private List<String> createList() {
			final List<String> list = new ArrayList<String>();
			list.add(getResources().getString(R.string.label_program_list));
			list.add(getResources().getString(R.string.label_gguide_link));
			return list;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				// Position 0 is the program list and 1 is the G-GUIDE link, in createList order.
				switch (position) {
					case 0:
						act.startProgramListActivity();
						break;
					case 1:
						act.launchProgramApplication();

						// G-GUIDEアプリ起動⇒終了時はアプリのリロードを可能とする
						BaseWebViewClient.getInstance().enableReloadUrl(true);

						break;
				}
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}
	}

	/**
	 * 
	 * 動画選択ダイアログ
	 */
	public static final class SelectVideoDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				final String[] selects = getResources().getStringArray(R.array.array_select_video);
				final List<String> entries = new ArrayList<String>();
				// One row per video component; the string array must hold at least that many
				// entries.
				for (int i = 0; i < act.getVideoComponentNum(); i++) {
					entries.add(selects[i]);
				}

				final ListView listView = new ListView(getActivity());
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, entries);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				// The current output setting is used directly as a row index, so row order must
				// match setting values.
				listView.setItemChecked(act.getVideoOutputSetting(), true);
				listView.setSelection(act.getVideoOutputSetting());
				return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.label_select_video)
				.setView(listView)
				.setNegativeButton(R.string.label_general_cancel, this)
				.create();
			} else {
				Logger.e("Casting activity is failed");
			}
			// Returns null when the host is not an LTScreenActivity.
			return null;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dismiss();
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				// The setting is written only when it differs from the current one.
				if (act.getVideoOutputSetting() != position) {
					act.setVideoOutputSetting(position);
				}
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}
	}

	/**
	 * 
	 * 字幕選択ダイアログ
	 */
	public static final class SelectCaptionDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			final int captionSettingIdx  = LTSharedPreferences.getInstance().getCaptionSetting(getActivity());
			final String[] entries = getResources().getStringArray(R.array.array_select_caption);

			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				final List<Boolean> validatableVector = new ArrayList<Boolean>();
				// Every row gets the same enabled flag, taken from whether subtitle selection is
				// allowed.
				for (int validatableCharacterIdx = 0; validatableCharacterIdx < entries.length; validatableCharacterIdx++) {
					validatableVector.add(act.getEnableSelectSubtitle());
				}

				final ListView listView = new ListView(getActivity());
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				final ValidatableArrayAdapter adapter = new ValidatableArrayAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, entries, validatableVector);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				// The stored caption setting is used as the checked row index.
				listView.setItemChecked(captionSettingIdx, true);
				listView.setSelection(captionSettingIdx);
				return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.label_select_caption)
				.setView(listView)
				.setNegativeButton(R.string.label_general_cancel, this)
				.create();
			} else {
				Logger.e("Casting activity is failed");
			}
			return null;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dismiss();
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// The choice is stored before the host check, so it is saved even when the views
			// cannot be updated.
			LTSharedPreferences.getInstance().setCaptionSetting(getActivity(), position);

			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				act.updateOnesegCaptionView();
				act.updateFullsegCaptionView();
				// 字幕の表示・停止に伴いスライドバーの位置を変更する
				if (!act.mIsWebViewFull && act.baseLayout_ != null) {
					final SplitBar bar = (SplitBar)act.baseLayout_.findViewById(R.id.slidbar);
					if (bar != null) {
						bar.resetPosition();
					} else {
						Logger.w("slidBar is null.");
					}
				}
				// Subtitle output is applied after the caption views and the split bar are
				// updated.
				act.setSubtitleOutput();
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}
	}

	/**
	 * 
	 * 音声２ヶ国語ダイアログ
	 */
	public static final class SelectAudioBilingualDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

		/**
		 * Kept from createDialog so onItemClick can map the clicked position back to its label.
		 */
		private String[] mItems = null;

		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			final int audioBilingualSettingIdx  = LTSharedPreferences.getInstance().getAudioBilingualSetting(getActivity());

			mItems = getResources().getStringArray(R.array.array_select_audio_bilingual);

			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				final List<Boolean> validatableVector = new ArrayList<Boolean>();
				for (int validatableCharacterIdx = 0; validatableCharacterIdx < mItems.length; validatableCharacterIdx++) {
					validatableVector.add(act.getEnableSelectAudioMultiplex());
				}

				final ListView listView = new ListView(getActivity());
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				final ValidatableArrayAdapter adapter = new ValidatableArrayAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, mItems, validatableVector);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				listView.setItemChecked(audioBilingualSettingIdx, true);
				listView.setSelection(audioBilingualSettingIdx);
				return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.label_select_audio_bilingual)
				.setView(listView)
				.setNegativeButton(R.string.label_general_cancel, this)
				.create();
			} else {
				Logger.e("Casting activity is failed");
			}
			return null;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dismiss();
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// Saved before the null check, so the setting is stored even when no message is sent.
			LTSharedPreferences.getInstance().setAudioBilingualSetting(getActivity(), position);

			if (null == mItems) {
				Logger.w("mItems is null.");
				return;
			}

			final String selectedOutputstring = mItems[position];
			final String mainString = getString(R.string.label_select_audio_bilingual_main);
			final String subString = getString(R.string.label_select_audio_bilingual_sub);

			// The label text picks the type: the main label gives MAIN, the sub label gives SUB,
			// and any other label gives DUAL.
			final jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Output.AudioMultiplexType selectedOutput = (mainString.equals(selectedOutputstring)) ?
					jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Output.AudioMultiplexType.MAIN :
						(subString.equals(selectedOutputstring)) ?
						jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Output.AudioMultiplexType.SUB :
							jp.co.quavirel.px02.AirTunerService.Message.AirTunerServiceMessageList.Output.AudioMultiplexType.DUAL;

			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				// The chosen multiplex type is sent to the tuner service through the host
				// activity.
				TunerServiceMessage.sendSetAudioMultiplex(act, selectedOutput);
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}
	}

	/**
	 * 
	 * 音声選択ダイアログ
	 */
	public static final class SelectAudioDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {

			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				final String[] selects = getResources().getStringArray(R.array.array_select_audio);
				final List<String> entries = new ArrayList<String>();
				// One row per audio component; the string array must hold at least that many
				// entries.
				for (int i = 0; i < act.getAudioComponentNum(); i++) {
					entries.add(selects[i]);
				}

				// Left null while audio selection is allowed; otherwise every row is marked false.
				List<Boolean> validatable = null;
				if (!act.getEnableSelectAudio()) {
					validatable = new ArrayList<Boolean>();
					for (int i = 0; i < act.getAudioComponentNum(); i++) {
						validatable.add(false);
					}
				}

				final ListView listView = new ListView(getActivity());
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				final ValidatableArrayAdapter adapter = new ValidatableArrayAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, entries, validatable);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				// The current audio output setting is used directly as a row index.
				listView.setItemChecked(act.getAudioOutputSetting(), true);
				listView.setSelection(act.getAudioOutputSetting());
				return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.label_select_audio)
				.setView(listView)
				.setNegativeButton(R.string.label_general_cancel, this)
				.create();
			} else {
				Logger.e("Casting activity is failed");
			}
			return null;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dismiss();
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				if (act.getAudioOutputSetting() != position) {
					act.setAudioOutputSetting(position);
				}
				dismiss();
			} else {
				Logger.e("Casting activity is failed");
			}
		}
	}

	/**
	 * 
	 * 動画・音声・字幕設定ダイアログ
	 */
	public static final class AudioCaptionDialog extends BasePauseFinishDialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
		@Override
		public Dialog createDialog(final Bundle savedInstanceState) {
			final ListView listView = new ListView(getActivity());
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, createList()));
			listView.setOnItemClickListener(this);
			// Target type 1 uses the audio and caption title; any other value uses the title that
			// includes video.
			final int targetType = AppGeneralSetting.getInstance().getTargetType();
			return new AlertDialog.Builder(getActivity())
			.setTitle((targetType == 1) ? R.string.label_audio_caption_setting : R.string.label_video_audio_caption_setting)
			.setView(listView)
			.setNegativeButton(R.string.label_general_cancel, this)
			.create();
		}

		/**
		 * The video and audio rows appear only when there is more than one such component, so
		 * positions vary and rows are matched by name.
		 */
		private List<String> createList() {
			final List<String> list = new ArrayList<String>();
			final String[] listNames = getResources().getStringArray(R.array.array_video_audio_caption_setting);
			final Activity activity = getActivity();
			if (activity instanceof LTScreenActivity) {
				final LTScreenActivity act = (LTScreenActivity)activity;
				if (act.getVideoComponentNum() > 1) {
					list.add(listNames[0]);
				}
				if (act.getAudioComponentNum() > 1) {
					list.add(listNames[1]);
				}
				list.add(listNames[2]);
				list.add(listNames[3]);
				return list;
			} else {
				Logger.e("Casting activity is failed");
			}
			// Returns null when the host is not an LTScreenActivity.
			return null;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			dismiss();
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final String[] listNames = getResources().getStringArray(R.array.array_video_audio_caption_setting);
			final String selectedName = (String)parent.getItemAtPosition(position);
			// Matched by name because the first two rows may be missing.
			if (selectedName.equals(listNames[0])) {
				new SelectVideoDialog().show(getFragmentManager(), "StationTV");
			} else if (selectedName.equals(listNames[1])) {
				new SelectAudioDialog().show(getFragmentManager(), "StationTV");
			} else if (selectedName.equals(listNames[2])) {
				new SelectAudioBilingualDialog().show(getFragmentManager(), "StationTV");
			} else if (selectedName.equals(listNames[3])) {
				new SelectCaptionDialog().show(getFragmentManager(), "StationTV");
			}
			// Closes this dialog after the next dialog is shown, whichever row was chosen.
			dismiss();
		}
	}


	/**
	 * 
	 * ARIBエラーダイアログ
	 */
	public static class AribErrorMessage {
		/**
		 * Holds the error description and whether it came from one-segment reception; the flag
		 * defaults to true until the constructor sets it.
		 */
		private AribErrorInfo.NotifyDescript mDescript = null;
		private boolean                      mIsOneSeg = true;

		public AribErrorMessage(final AribErrorInfo.NotifyDescript descript, final boolean isOneSeg) {
			mDescript = descript;
			mIsOneSeg = isOneSeg;
		}

		/**
		 * @return the mDescript
		 */
		public AribErrorInfo.NotifyDescript getNotifyDescript() {
			return mDescript;
		}

		/**
		 * @return the mIsOneSeg
		 */
		public boolean isOneSeg() {
			return mIsOneSeg;
		}
	}

}
