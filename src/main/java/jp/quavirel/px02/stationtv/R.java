package jp.quavirel.px02.stationtv;

public final class R {
	private R() {}
}
