package com.calvalio.webcontainer.jsbridge;

/**
 * A key and its value, as the page sends and reads them: {"key":"...","value":"..."}.
 */
public class KVModel {
    String key;
    String value;
}
