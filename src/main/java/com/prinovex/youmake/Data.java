package com.prinovex.youmake;

/**
 * One filter or mask of the capture screen: the address of an image the app ships.
 */
public class Data {
    String imageURL;

    Data(String imageURL) {
        this.imageURL = imageURL;
    }
}
