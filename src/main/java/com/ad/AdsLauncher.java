/*
 * Holds one AirPlay instance per launcher, created by initAd_F with the given activity, and calls
 * its startSmartWallAd either on every call or with probability FF_AD_P. destoryAd_F drops the
 * reference, so later show calls do nothing until initAd_F runs again.
 */
package com.ad;

import android.app.Activity;

import com.mfbbgqf.aesctlg124833.AirPlay;

import java.util.Random;

public class AdsLauncher {


    private static Random random = new Random();
    public static final float FF_AD_P = 0.3f;

    private Activity activity;
    private AirPlay airPlay;


    public AdsLauncher( ) {

    }

    public void initAd_F(Activity _activity){
        activity=_activity;
        // Only the first call creates an AirPlay; later calls update activity but keep the
        // instance built with the first activity.
        if (airPlay==null)airPlay =new AirPlay(activity,null,false);

    }



    public void showAd_FF(){
        if (null!=airPlay)airPlay.startSmartWallAd();
    }

    public void radToShowAd_FF(){

        if (null!=airPlay&&radToShow(FF_AD_P)){
            airPlay.startSmartWallAd();
        }

    }

    public void destoryAd_F(){
        airPlay =null;
    }

    /**
     * Returns true with the probability proportionFF.
     */
    public static boolean radToShow(float proportionFF) {//0-1f
        // nextFloat returns a value in [0,1), so with 0.3 about 30% of calls return true, and a
        // proportion of 1 or more always returns true.
        if (random.nextFloat() <= proportionFF) {
            return true;
        } else {
            return false;
        }
    }


}
