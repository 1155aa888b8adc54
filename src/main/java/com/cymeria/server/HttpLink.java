/*
 * Builds request URLs for the web API and gives each one to a new ParseHttpLink, whose parser
 * method turns the response into model objects. Base strings are joined with endpoint names and
 * query parameters. Free text such as search keys, credentials and feedback goes through
 * Uri.encode; ids, pages and coordinates are appended unchanged. Callers reach the shared instance
 * through getInstance, and reset clears it so the next call builds a new one with the default base
 * strings.
 */
package com.cymeria.server;

import android.graphics.Bitmap;
import android.net.Uri;

import com.cymeria.source.Bargain;
import com.cymeria.source.City;
import com.cymeria.source.Comment;
import com.cymeria.source.Customer;
import com.cymeria.source.MapItem;
import com.cymeria.source.MingZhan;
import com.cymeria.source.Type;
import com.cymeria.source.UserInfo;

import java.util.List;

public class HttpLink {

    /**
     * The instance and its base strings are public and can be changed, and any change applies to
     * every later request until reset.
     */
    public static HttpLink mHttpLink = null;
    public String SPicUrl = "http://img.shop.example/mview/";
    public String BPicUrl = "http://img.shop.example/view/";
    public String superUrl = "http://www.shop.example/ajax/";
    public String newUrl = "http://www.shop.example/ainternal/api/";

    public static HttpLink getInstance() {
        if (mHttpLink == null) {
            mHttpLink = new HttpLink();
        }
        return mHttpLink;
    }

    public void reset() {
        mHttpLink = null;
    }

    /**
     * pid selects the parent whose child cities are listed; getCity leaves it out.
     */
    public List<City> getCities(String pid) {
        String url = superUrl + "getcitys.aspx?pid=" + pid;
        ParseHttpLink mParseXML = new ParseHttpLink(url);
        return mParseXML.getParseCities();
    }

    public List<City> getCity() {
        String url = superUrl + "getcitys.aspx";
        System.out.println("Httplink:: 获得城市列表" + url);

        ParseHttpLink mParseXML = new ParseHttpLink(url);
        return mParseXML.getParseCities();
    }

    public List<Type> getMainTypes(String pid) {

        String url = superUrl + "getcats.aspx?pid=" + pid;

        ParseHttpLink mParseXML = new ParseHttpLink(url);
        return mParseXML.getParseTypes();

    }

    public UserInfo userRegister(String email, String userName, String password, String cpPassword) {
        String url = "http://www.shop.example/ainternal/api/UserReg.aspx?email=" + Uri.encode(email) + "&username=" + Uri.encode(userName) + "&password=" + Uri.encode(password) + "&cpassword=" + Uri.encode(cpPassword);
        ParseHttpLink mParseXML = new ParseHttpLink(url);
        return mParseXML.userRegister();

    }

    public UserInfo userLogin(String user, String pwd) {
        // Uri.encode escapes characters such as & and spaces, so they cannot split the query
        // string.
        String url = newUrl + "UserLogin.aspx?username=" + Uri.encode(user) + "&pwd=" + Uri.encode(pwd);
        ParseHttpLink mParseXML = new ParseHttpLink(url);
        return mParseXML.userLogin();

    }

    public List<Customer> getCustomer(String Id) {
        String url = newUrl + "TradeShopList.aspx?id=" + Id;
        ParseHttpLink mParseXML = new ParseHttpLink(url);

        return mParseXML.getParseCustomers();

    }

    public List<MapItem> getAllCityGPS(String cityid, String cateid, String page) {
        String url = newUrl + "MapTradeList.aspx?cityid=" + cityid + "&cateid=" + cateid + "&p=" + page;
        ParseHttpLink mParseXML = new ParseHttpLink(url);
        System.out.println("getAllCityGPS" + url);

        return mParseXML.getGPS();

    }

    public List<MapItem> getGPS(String lat, String lng, String cateid, int page) {
        // Page size is fixed at 12; lat 31.2, lng 121.4, cateid 5 and page 2 give
        // NearbyTradeList.aspx?cateid=5&lat=31.2&lng=121.4&p=2&size=12 after newUrl.
        String url = newUrl + "NearbyTradeList.aspx?cateid=" + cateid + "&lat=" + lat + "&lng=" + lng + "&p=" + page + "&size=12";
        System.out.println("附近团购 附近团购,,,,,,,,,,,," + url);

        ParseHttpLink mParseXML = new ParseHttpLink(url);
        return mParseXML.getGPS();
    }

    public List<Bargain> getKeyTuan(String key, int num) {
        // Search pages hold 8 results, and only the key is escaped.
        String url = newUrl + "TradeSearch.aspx?key=" + Uri.encode(key) + "&p=" + num + "&size=8";

        System.out.println("HttpLink getKeyTuan URl::" + url);
        ParseHttpLink mParseXML = new ParseHttpLink(url);

        return mParseXML.getKeyTuanInfo();

    }

    public List<MingZhan> getMingZhan(String cityId) {
        String url = "http://www.shop.example/ajax/getpopcustomer.aspx?cityid=" + cityId;
        System.out.println("访问" + url);
        ParseHttpLink mParseXML = new ParseHttpLink(url);

        return mParseXML.getMingZhan();

    }

    public List<Comment> getComment(String ID, int page) {
        String url = "http://www.shop.example/ainternal/api/CommentList.aspx?id=" + ID + "&p=" + page + "&size=12";
        ParseHttpLink mParseXML = new ParseHttpLink(url);

        return mParseXML.getComment();

    }

    public Bargain getSingleInfo(String ID) {
        String url = "http://www.shop.example/ainternal/api/Trade.aspx?id=" + ID;
        ParseHttpLink mParseXML = new ParseHttpLink(url);
        System.out.println("getSingleInfo(String ID)" + url);

        return mParseXML.getSingleInfo();

    }

    /**
     * listIndex chooses TodyTradeList over TradeList. A null catId drops the category filter, but
     * order, pageIndex and pageSize are always appended, so a null order is sent as the text null.
     * cityId 1, catId null, order 0, page 1, size 10 and listIndex false give
     * TradeList.aspx?cityid=1&s=0&p=1&size=10.
     */
    public List<Bargain> getTuan(String cityId, String catId, String pageSize, int pageIndex, boolean listIndex, String order) {
        String url;
        if (listIndex) {
            url = newUrl + "TodyTradeList.aspx?cityid=" + cityId;
        } else {
            url = newUrl + "TradeList.aspx?cityid=" + cityId;
        }
        if (catId != null) {
            url = url + "&cateid=" + catId;
        }
        url = url + "&s=" + order;
        url = url + "&p=" + pageIndex;
        url = url + "&size=" + pageSize;
        ParseHttpLink mParseXML = new ParseHttpLink(url);

        return mParseXML.getParseInformation();

    }

    public List<Bargain> getTuanById(String Id) {
        // Uses the same endpoint as getSingleInfo but the list parser, so the result is a list.
        String url = newUrl + "Trade.aspx?id=" + Id;
        ParseHttpLink mParseXML = new ParseHttpLink(url);

        return mParseXML.getParseInformation();

    }

    public List<Bargain> getMyPurchase(String uid, String typeString, String num) {
        String url = newUrl + "UserTrade.aspx?id=" + uid + "&t=" + typeString + "&p=" + num + "&size=12";
        System.out.println("HTTpLINK" + url);
        ParseHttpLink mParseXML = new ParseHttpLink(url);
        return mParseXML.getPurchase();

    }

    public void sendFeedback(String uId, String content, String phoneNum) {
        String url = newUrl + "UserQuestion.aspx?qcontent=" + Uri.encode(content) + "&uid=" + Uri.encode(uId) + "&tel=" + Uri.encode(phoneNum);
        ParseHttpLink mParseXML = new ParseHttpLink(url);
        // Opening the response stream sends the request; nothing reads from it and nothing is
        // returned.
        mParseXML.getInputStream();
    }

    public void feedBack() {

    }

    /**
     * flag 0 uses SPicUrl as the prefix and any other flag uses BPicUrl, so path a.jpg with flag 1
     * becomes BPicUrl followed by a.jpg; the full URL is both the connection address and the
     * argument to returnBitmapByUrl.
     */
    public Bitmap returnBitMap(String url, int flag) {
        String bUrl = "";
        if (flag == 0) {
            bUrl = SPicUrl + url;
        } else {
            bUrl = BPicUrl + url;
        }
        ParseHttpLink mParseXML = new ParseHttpLink(bUrl);
        return mParseXML.returnBitmapByUrl(bUrl);

    }

}
