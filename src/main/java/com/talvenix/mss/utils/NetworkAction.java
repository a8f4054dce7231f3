/*
 * Holds, as a constant, the endpoint address for uploading liveness images.
 */
package com.talvenix.mss.utils;

public class NetworkAction {

    public static final String LIVENESS_IMAGE_UPLOAD = "https://service-uat.example/eservice/mobile/file/upload";



}
