/*
 * Loads a native library when the class is first used and exposes strings made by its native
 * methods. Three getters join two native strings with a query template that has %s placeholders,
 * for the caller to fill with String.format. The other getters pass a native string through
 * unchanged.
 */
package tms.tw.publictransit.FreewayInformationHD;

public class HttpGetURL {

  static {
    // This runs once, at class initialisation; if the library cannot be loaded, the first use of
    // the class fails with an UnsatisfiedLinkError.
    System.loadLibrary("i68");
  }

  public static final native String RoughTravelURLFromJNI();
  public static final native String RouteURLFromJNI();
  public static final native String SubstituteRoadURLFromJNI();
  public static final native String WeatherURLFromJNI();
  public static final native String SubituteplanURLFromJNI();
  public static final native String RoadContentURLFromJNI();
  public static final native String KeyCodeFromJNI();
  public static final native String NowLocationURLFromJNI();
  public static final native String NowLocationNearInterchangeURLFromJNI();
  public static final native String NowLocationCountyIdURLFromJNI();
  public static final native String EagoURLFromJNI();
  public static final native String CameraURLFromJNI();
  public static final native String NewsURLFromJNI();
  public static final native String cookieFromJNI();

  public static String GetUrl_RoughTravel(){
  // The two %s slots are filled in order by String.format, for example
  // String.format(GetUrl_RoughTravel(), source, dest).
  return RoughTravelURLFromJNI()+KeyCodeFromJNI()+"&SourceId=%s&DestId=%s";
  }

  public static String GetUrl_NowLocation(){
  return NowLocationURLFromJNI()+KeyCodeFromJNI()+"&SourcePx=%s&SourcePy=%s";
  }

  public static String GetUrl_NowLocation_NearInterchange(){
  // Three %s slots, for SourcePx, SourcePy and FreewayID in that order; DataType is fixed at 2.
  return NowLocationNearInterchangeURLFromJNI()+KeyCodeFromJNI()+"&SourcePx=%s&SourcePy=%s&FreewayID=%s&DataType=2";
  }

  public static String GetUrl_NowLocation_CountyId(){
  return NowLocationCountyIdURLFromJNI();
  }

  public static String GetUrl_SubstituteRoad(){
  return SubstituteRoadURLFromJNI();
  }

  public static String GetUrl_Weather(){
  return WeatherURLFromJNI();
  }

  public static String GetUrl_Route(){
  return RouteURLFromJNI();
  }

  public static String GetUrl_Subituteplan(){
  return SubituteplanURLFromJNI();
  }

  public static String GetUrl_News(){
  return NewsURLFromJNI();
  }

  public static String GetUrl_RoadContent(){
  return RoadContentURLFromJNI();
  }

  public static String GetUrl_EagoURL(){
  return EagoURLFromJNI();
  }

  public static String GetUrl_CameraURL(){
  return CameraURLFromJNI();
  }

  public static String GetCookie(){
  return cookieFromJNI();
  }
}
