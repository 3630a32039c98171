/*
 * Plain holder for an auto-display message as read from the tuner: its display action, horizontal
 * and vertical placement and text, each with a getter and setter.
 */
package jp.co.quavirel.px02.AirTunerService.common;

/**
 * 自動表示メッセージ情報(チューナーから取得)。
 * Filled by the native side through the setters; until set, the enums and the message are null.
 */
public class AutoMessageInfo {
	/**
	 * 表示動作
	 */
	public enum DisplayAction
	{
		/**
		 * Unlike the Message package's DisplayType, these constants carry no int codes; the two
		 * enums list the same three actions in the same order.
		 */
		ERASABLE_DISPLAY,	// 消去可能表示
		ERASE,				// 消去
		FORCED_DISPLAY		// 強制表示
	};

	/**
	 * 水平位置
	 */
	public enum HorizontalPosition
	{
		H_CENTER,
		H_LEFT,
		H_RIGHT,
		/**
		 * H_NONE here and V_NONE below are the no-position values, each declared last like
		 * NO_DIRECTION in the Message package.
		 */
		H_NONE
	};

	/**
	 * 垂直位置
	 */
	public enum VerticalPosition
	{
		V_BOTTOM,
		V_CENTER,
		V_TOP,
		V_NONE
	};

	private DisplayAction displayAction_;
	private HorizontalPosition horizontalPosition_;
	private VerticalPosition verticalPosition_;
	private String message_;

	public AutoMessageInfo() {
	}

	public DisplayAction getDisplayAction() {
		return displayAction_;
	}

	public void setDisplayAction(DisplayAction displayAction) {
		displayAction_ = displayAction;
	}

	public HorizontalPosition getHorizontalPosition() {
		return horizontalPosition_;
	}

	public void setHorizontalPosition(HorizontalPosition horizontalPosition) {
		horizontalPosition_ = horizontalPosition;
	}

	public VerticalPosition getVerticalPosition() {
		return verticalPosition_;
	}

	public void setVerticalPosition(VerticalPosition verticalPosition) {
		verticalPosition_ = verticalPosition;
	}

	public String getMessage() {
		return message_;
	}

	public void setMessage(String message) {
		message_ = message;
	}
}
