package com.ky.syntask.protocol.data.mode;

import java.io.Serializable;

/**
 * The base of the list items that the server sends.
 */
public class BaseData implements Serializable {
}
