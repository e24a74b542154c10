package com.dralevia.ghelpy.model;

import java.util.ArrayList;

/**
 * All remote config entries of the application.
 */
public class RemoteConfig extends ArrayList<KeyValue> {
}
