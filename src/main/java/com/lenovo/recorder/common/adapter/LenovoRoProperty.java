/*
 * Holds the system property keys read by the adapter code, together with enums for the values
 * those properties can take. LenovoAdapterCommon passes PROPERTY_DEVICE and PROPERTY_PLATFORM to
 * LenovoSystemReflect.get and converts the returned strings into Device and Platform.
 */
package com.lenovo.recorder.common.adapter;

public class LenovoRoProperty {

    public static final String PROPERTY_PLATFORM = "ro.lenovo.platform";
    public static final String PROPERTY_BUILDTYPE = "ro.build.type";
    public static final String PROPERTY_DEVICE = "ro.lenovo.device";
    public static final String PROPERTY_SIM = "ro.lenovo.sim";
    public static final String PROPERTY_VIDEOCALL = "ro.lenovo.videocall";
    public static final String PROPERTY_CTA = "ro.lenovo.cta";
    public static final String PROPERTY_OPERATOR = "ro.lenovo.operator";
    public static final String PROPERTY_REGION = "ro.lenovo.region";
    public static final String PROPERTY_BQB = "ro.lenovo.bqb";
    public static final String PROPERTY_TABLETNET="ro.lenovo.tablet";
    public static final String PROPERTY_WIFICERT = "ro.lenovo.wificert";
    public static final String PROPERTY_SINGALBARTYPE = "ro.lenovo.signalbars";
    /**
     * The private constructor keeps the class as a holder of constants only, so it cannot be
     * instantiated.
     */
    private LenovoRoProperty() {
    }

    /**
     * getPlatForm produces these from the strings "mtk", "qualcomm" and "intel".
     */
    public enum Platform {
        MTK, QUALCOMM, INTEL
    }

    /**
     * getDevice produces these from the strings "phone" and "tablet".
     */
    public enum Device {
        PHONE, TABLET
    }

    public enum Sim {
        SINGLE, DSDS, DSDA, NONE
    }

    public enum Operator {
        CMCC, CU, CT, OPEN, CMCCOPEN
    }

    public enum BuildType {
        ENG, USER
    }

    public enum Region {
        ROW, PRC
    }
    public enum SignalBarType{
        FOURITEM, FIVEITEM
    }
    
   public enum TabletNet {
    	THIRDGCALL,THIRDGDATA,WIFI
    }	

}
