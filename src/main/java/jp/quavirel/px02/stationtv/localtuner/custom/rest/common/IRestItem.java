package jp.quavirel.px02.stationtv.localtuner.custom.rest.common;

/**
 * Request/Reaponseなどのデータ構造を示すインターフェース
 *
 */
public interface IRestItem {
}
