/*
 * Turns XML responses, read from the input stream that the base class supplies, into app model
 * objects: a user record, lists of cities, types, bargains, customers, map items, business
 * districts and comments, plus a decoded bitmap. Each parser builds a DOM from getInputStream()
 * and finds every element with one record tag (Items, Table, Trade or Comments). It then copies
 * the text of that element's recognised child elements into a model object through setters,
 * matching child names case-insensitively. Unrecognised children, including whitespace text nodes,
 * are skipped. On an exception most list parsers return null, while userLogin, userRegister,
 * getSingleInfo and getGPS return whatever was filled in before the failure.
 */
package com.cymeria.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cymeria.source.Bargain;
import com.cymeria.source.City;
import com.cymeria.source.Comment;
import com.cymeria.source.Customer;
import com.cymeria.source.MapItem;
import com.cymeria.source.MingZhan;
import com.cymeria.source.Type;
import com.cymeria.source.UserInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The constructor only hands the feed URL to ConnectHttpBase; every method below then parses from
 * the base class's getInputStream().
 */
public class ParseHttpLink extends ConnectHttpBase
{
	private String loginError = "\ufffd\ufffd\u00bd\u02a7\ufffd\ufffd.";
	private String strOkay = "OK";

	/**
	 * Protected, so instances can only be created from this package or from subclasses.
	 */
	protected ParseHttpLink(String feedUrl)
	{
		super(feedUrl);
	}

	/**
	 * Writes State, UserID, UserName and Msg from every Items element into the object returned by
	 * UserInfo.getInstance() and returns that same object. If there are several Items elements,
	 * later values overwrite earlier ones. On a parse failure, or on a listed tag with no text
	 * child (getFirstChild() is null, so getNodeValue throws NullPointerException), the trace is
	 * printed and the object is returned with only the fields set before the failure.
	 */
	protected UserInfo userLogin()// 用户登录
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		UserInfo user = UserInfo.getInstance();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			// parse reads the whole stream into a DOM before any setter runs, so malformed XML
			// fails here and no field of the user object is changed.
			Document dom = builder.parse(this.getInputStream());
			Element root = dom.getDocumentElement();
			// getElementsByTagName searches all descendants of the root in document order, so
			// Items elements nested at any depth are found.
			NodeList items = root.getElementsByTagName("Items");
			for (int i = 0; i < items.getLength(); i++)
			{
				Node item = items.item(i);

				// getChildNodes also returns the whitespace text nodes between tags; their node
				// name is #text, so they match no branch and are ignored.
				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++)
				{

					Node property = properties.item(j);
					String nodeName = property.getNodeName();

					if (nodeName.equalsIgnoreCase("State"))// 状态
					{
						// The value is the text of the first child node; an empty State element
						// has no child and throws, which ends parsing at that point.
						user.setUserState(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("UserID"))// 用户ID
					{
						user.setUserID(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("UserName"))// 用户名
					{
						user.setUserName(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Msg"))// 消息
					{
						user.setUserMsg(property.getFirstChild().getNodeValue());
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return user;

	}


	/**
	 * Follows the same pattern as userLogin but reads only UserID, UserName and Msg. State is
	 * never set here, so the object from getInstance() keeps whatever State it already held.
	 */
	protected UserInfo userRegister()// 用户注册
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		UserInfo user = UserInfo.getInstance();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(this.getInputStream());

			Element root = dom.getDocumentElement();

			NodeList items = root.getElementsByTagName("Items");
			for (int i = 0; i < items.getLength(); i++)
			{
				Node item = items.item(i);

				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++)
				{

					Node property = properties.item(j);
					String nodeName = property.getNodeName();

					if (nodeName.equalsIgnoreCase("UserID"))// 用户ID
					{
						user.setUserID(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("UserName"))// 用户名
					{
						user.setUserName(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Msg"))// 消息
					{
						user.setUserMsg(property.getFirstChild().getNodeValue());
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return user;

	}



	/**
	 * Builds one City per Table element, even when none of its children match, so an empty Table
	 * yields a City with no fields set. A response with no Table elements gives an empty list. Any
	 * exception, including an empty child such as an empty Lat, prints the trace and returns null,
	 * so callers must check for null.
	 */
	protected List<City> getParseCities()// 获得城市源
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<City> citys = new ArrayList<City>();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(this.getInputStream());

			Element root = dom.getDocumentElement();

			// Each Table element is one record; child names such as Parent_ID are compared
			// ignoring case.
			NodeList items = root.getElementsByTagName("Table");
			for (int i = 0; i < items.getLength(); i++)
			{
				// 每一次循环 得到一个新的City实体
				City temp = new City();

				Node item = items.item(i);
				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++)
				{

					Node property = properties.item(j);
					String nodeName = property.getNodeName();

					if (nodeName.equalsIgnoreCase("Parent_ID"))// 父 ID
					{
						temp.setParentId(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Lat"))// Lat
					{
						temp.setLat(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Lng"))// Lng
					{
						temp.setLng(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Level"))// Level
					{
						temp.setLevel(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Name"))// 城市的名字
					{
						temp.setName(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("ID"))// 城市的id
					{
						temp.setId(property.getFirstChild().getNodeValue());
					}

				}

				// 每得到一个City，加入到列表里去
				citys.add(temp);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Cities parsed before the failure are dropped together with the list.
			citys = null;
		}
		return citys;

	}

	/**
	 * Reads ID, Name and Sort from each Table into a Type. Unlike getParseCities, a failure prints
	 * nothing and simply returns null, so the cause is not logged.
	 */
	protected List<Type> getParseTypes()// 获得类型源
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<Type> types = new ArrayList<Type>();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(this.getInputStream());

			Element root = dom.getDocumentElement();

			NodeList items = root.getElementsByTagName("Table");
			for (int i = 0; i < items.getLength(); i++)
			{
				// 每一次循环 得到一个新的Types实体
				Type temp = new Type();

				Node item = items.item(i);

				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++)
				{

					Node property = properties.item(j);
					String nodeName = property.getNodeName();

					if (nodeName.equalsIgnoreCase("ID"))// ID
					{
						temp.setId(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Name"))// 名字
					{
						temp.setName(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Sort"))// Sort
					{
						temp.setSort(property.getFirstChild().getNodeValue());
					}

				}

				// 每得到一个Type，加入到列表里去
				types.add(temp);
			}

		}
		catch (Exception e)
		{
			// The partly built list is discarded; callers see null, not an empty list.
			types = null;
		}
		return types;
	}

	/**
	 * Parses a single bargain: every Items element writes into the same Bargain, so if there are
	 * several, the last value of each tag wins. Only Img and Content may be empty. Any other empty
	 * tag throws; the trace is printed and the partly filled Bargain is returned, never null.
	 */
	protected Bargain getSingleInfo()// 团购信息
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Bargain bargain = new Bargain();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(this.getInputStream());
			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName("Items");
			for (int i = 0; i < items.getLength(); i++)
			{
				Node item = items.item(i);

				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++)
				{

					Node property = properties.item(j);
					String nodeName = property.getNodeName();

					if (nodeName.equalsIgnoreCase("ID"))// ID
					{
						bargain.setId(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Title"))// 标题
					{
						bargain.setTitle(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Customer"))// 商家名
					{
						bargain.setCustomerName(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Price"))// 现价
					{
						bargain.setPrice(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("OldPrice"))// 原价
					{
						bargain.setOldprice(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Discount"))// 折扣率
					{
						bargain.setDiscount(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("SellCount"))// 售出数量
					{
						bargain.setSellnum(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Deadline"))// 日期
					{
						bargain.setEnddate(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Link"))// 链接
					{
						bargain.setLink(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Img"))// 图片
					{
						// An empty Img element has no child node, so an empty string is stored
						// instead of throwing.
						bargain.setImg(property.getFirstChild() == null ? "" : property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Content"))//内容
					{
						if(property.getFirstChild() == null)
						{
							bargain.setContent("");
						}
						else
						{
							// Only the first child node is used; if the content is split across
							// several text or CDATA nodes, the later parts are not included.
							String src = property.getFirstChild().getNodeValue().toString(); // 全部内容
							// 去掉HTML标记
							String dest = src.replaceAll("\\<.*?\\>", "");
							bargain.setContent(dest);
						}
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bargain;

	}

	/**
	 * Builds one Bargain per Trade element from ID, Customer, Title, Img, Price, Discount,
	 * OldPrice and Deadline. Only Img may be empty. Any failure prints the trace and returns null
	 * instead of the list built so far.
	 */
	protected List<Bargain> getPurchase()// 购物车
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<Bargain> bargains = new ArrayList<Bargain>();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(this.getInputStream());

			Element root = dom.getDocumentElement();

			// Records here are Trade elements, not the Items used by getSingleInfo.
			NodeList items = root.getElementsByTagName("Trade");

			for (int i = 0; i < items.getLength(); i++)
			{
				// 每一次循环 得到一个新的Bargain实体
				Bargain temp = new Bargain();

				Node item = items.item(i);

				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++)
				{

					Node property = properties.item(j);
					String nodeName = property.getNodeName();

					if (nodeName.equalsIgnoreCase("ID"))// id
					{
						temp.setId(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Customer"))// 商家名
					{
						temp.setCustomerName(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Title"))// 商品
					{
						temp.setTitle(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Img"))// 图片
					{
						if(property.getFirstChild() != null)
						{
							temp.setImg(property.getFirstChild().getNodeValue());
						}
						else
						{
							temp.setImg("");
						}
					}
					else if (nodeName.equalsIgnoreCase("Price"))// 现价钱
					{
						// An empty Price has no child node and throws, which turns the whole
						// result into null.
						temp.setPrice(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Discount"))// 折扣
					{
						temp.setDiscount(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("OldPrice"))// 原价
					{
						temp.setOldprice(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Deadline"))// 结束日期
					{
						temp.setEnddate(property.getFirstChild().getNodeValue());
					}

				}

				// 每得到一个Bargain，加入到列表里去
				bargains.add(temp);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			bargains = null;
		}
		return bargains;
	}

	/**
	 * Builds one Customer per Trade element from ShopName, Address, Lat, Lng and Tel. A failure
	 * returns null without printing a trace.
	 */
	protected List<Customer> getParseCustomers()// 获得商家源
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<Customer> customers = new ArrayList<Customer>();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(this.getInputStream());

			Element root = dom.getDocumentElement();

			NodeList items = root.getElementsByTagName("Trade");
			for (int i = 0; i < items.getLength(); i++)
			{
				// 每一次循环 得到一个新的Customer实体
				Customer temp = new Customer();
				Node item = items.item(i);

				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++)
				{

					Node property = properties.item(j);
					String nodeName = property.getNodeName();

					// Each name matches at most one branch, so a ShopName child is never also
					// treated as Address.
					if (nodeName.equalsIgnoreCase("ShopName"))// 店名
					{
						temp.setShopname(property.getFirstChild().getNodeValue());
					}
					if (nodeName.equalsIgnoreCase("Address"))// 地址
					{
						temp.setAddress(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Lat"))// Lat
					{
						temp.setLat(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Lng"))// Lng
					{
						temp.setLng(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Tel"))// 电话
					{
						temp.setTel(property.getFirstChild().getNodeValue());
					}
				}
				// 每得到一个Customer，加入到列表里去
				customers.add(temp);
			}

		}
		catch (Exception e)
		{
			customers = null;
		}
		return customers;

	}

	/**
	 * Builds one MapItem per Trade element, carrying both location fields (Address, Lat, Lng) and
	 * deal fields. Unlike the other list parsers, a failure keeps the list: items added before the
	 * exception are returned, and an exception before the loop yields an empty list, never null.
	 */
	protected List<MapItem> getGPS()// 获得地图GPSOveritem源
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<MapItem> mapItem = new ArrayList<MapItem>();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			System.out.println("////" + this.getInputStream());

			Document dom = builder.parse(this.getInputStream());

			Element root = dom.getDocumentElement();

			NodeList items = root.getElementsByTagName("Trade");
			for (int i = 0; i < items.getLength(); i++)
			{
				// 每一次循环 得到一个新的MapItem
				MapItem mapitems = new MapItem();
				Node item = items.item(i);

				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++)
				{

					Node property = properties.item(j);
					String nodeName = property.getNodeName();
					if (nodeName.equalsIgnoreCase("Address"))// 地址
					{
						// Address may be empty and is then stored as an empty string; Lat and Lng
						// must have text.
						if(property.getFirstChild() == null)
						{
							mapitems.setAddress("");
						}
						else
						{
							mapitems.setAddress(property.getFirstChild().getNodeValue());
						}

					}
					else if (nodeName.equalsIgnoreCase("Lat"))// Lat
					{
						mapitems.setLat(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Lng"))// Lng
					{
						mapitems.setLng(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Trade_ID"))// Trade_ID
					{
						mapitems.setId(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Customer_ID"))// Customer_ID
					{
						mapitems.setCustomerId(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Customer"))// Customer
					{
						mapitems.setCustomerName(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Title"))// Title
					{
						// The Title text comes from the element's second child node, not the
						// first. It is then cut by 8 characters at the front and 2 at the end: a
						// 20-character value keeps indices 8 to 17, ten characters. A value under
						// 10 characters, or a Title with fewer than two child nodes, throws and
						// stops parsing.
						String str = property.getFirstChild().getNextSibling().getNodeValue();
						String s1 = str.substring(8, str.length() - 2);
						mapitems.setTitle(s1);

					}
					else if (nodeName.equalsIgnoreCase("Img"))// Img
					{
						if (property.getFirstChild() != null)
						{
							mapitems.setImg(property.getFirstChild().getNodeValue());
						}
						else
						{
							mapitems.setImg("");
						}
					}
					else if (nodeName.equalsIgnoreCase("SellCount"))// SellCount
					{
						mapitems.setSellnum(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("OldPrice"))// OldPrice
					{
						mapitems.setOldprice(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Discount"))// Discount
					{
						mapitems.setDiscount(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Price"))// Price
					{
						mapitems.setPrice(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Link"))// Link
					{
						mapitems.setLink(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Deadline"))// Deadline
					{
						mapitems.setEnddate(property.getFirstChild().getNodeValue());
					}
				}
				// Added even when no child matched, so an empty Trade becomes a MapItem with no
				// fields set.
				mapItem.add(mapitems);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// After a failure this may hold only the items before the failing Trade element.
		return mapItem;
	}

	/**
	 * Like getPurchase, but reads SellCount instead of Deadline and takes Title straight from the
	 * first child's text. A failure prints the trace and returns null.
	 */
	protected List<Bargain> getKeyTuanInfo()// 获得团购源
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<Bargain> bargains = new ArrayList<Bargain>();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(this.getInputStream());

			Element root = dom.getDocumentElement();

			NodeList items = root.getElementsByTagName("Trade");
			for (int i = 0; i < items.getLength(); i++)
			{
				// 每一次循环 得到一个新的Bargain实体
				Bargain temp = new Bargain();

				Node item = items.item(i);

				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++)
				{

					Node property = properties.item(j);
					String nodeName = property.getNodeName();

					if (nodeName.equalsIgnoreCase("ID"))// ID
					{
						temp.setId(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Customer"))// Customer
					{
						temp.setCustomerName(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Title"))// Title
					{
						temp.setTitle(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Img"))// Img
					{
						// An empty Img becomes an empty string; every other listed tag must have
						// text.
						temp.setImg(property.getFirstChild() == null ? "" : property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Price"))// Price
					{
						temp.setPrice(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Discount"))// Discount
					{
						temp.setDiscount(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("OldPrice"))// OldPrice
					{
						temp.setOldprice(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("SellCount"))// SellCount
					{
						temp.setSellnum(property.getFirstChild().getNodeValue());
					}

				}
				// 每得到一个Bargain，加入到列表里去
				bargains.add(temp);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			bargains = null;
		}
		return bargains;
	}

	/**
	 * Reads the same fields as getKeyTuanInfo, but Title goes through the second-child trim used
	 * in getGPS. Any failure, including a Title too short to trim, makes the whole result null.
	 */
	protected List<Bargain> getParseInformation()// 搜索源
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<Bargain> bargains = new ArrayList<Bargain>();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(this.getInputStream());

			Element root = dom.getDocumentElement();

			NodeList items = root.getElementsByTagName("Trade");
			for (int i = 0; i < items.getLength(); i++)
			{
				// 每一次循环 得到一个新的Bargain实体
				Bargain temp = new Bargain();

				Node item = items.item(i);

				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++)
				{

					Node property = properties.item(j);
					String nodeName = property.getNodeName();

					if (nodeName.equalsIgnoreCase("ID"))// ID
					{
						temp.setId(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Customer"))// 商家名
					{
						temp.setCustomerName(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Title"))// 商品
					{
						// Example: a 15-character value gives substring(8, 13), five characters; a
						// 10-character value gives an empty title.
						String str = property.getFirstChild().getNextSibling().getNodeValue();
						String s1 = str.substring(8, str.length() - 2);
						temp.setTitle(s1);
					}
					else if (nodeName.equalsIgnoreCase("Img"))// 图片
					{
						temp.setImg(property.getFirstChild() == null ? "" : property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Price"))// 现价钱
					{
						temp.setPrice(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Discount"))// 折扣
					{
						temp.setDiscount(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("OldPrice"))// 原价
					{
						temp.setOldprice(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("SellCount"))// 售出
					{
						temp.setSellnum(property.getFirstChild().getNodeValue());
					}
				}
				// Added even when no child matched, so an empty Trade yields a Bargain with no
				// fields set.
				bargains.add(temp);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			bargains = null;
		}
		return bargains;

	}


	/**
	 * Decodes whatever getInputStream() returns with BitmapFactory.decodeStream. The result is
	 * null when the data cannot be decoded or an exception occurs, and exceptions are swallowed
	 * without a trace.
	 */
	protected Bitmap returnBitmapByUrl(String url)// 从连接的输入流返回一个Bitmap对象
	{
		InputStream is = this.getInputStream();
		Bitmap bitmap = null;
		try
		{
			bitmap = BitmapFactory.decodeStream(is);
			// The stream is closed only after a decode that did not throw.
			is.close();
		}
		catch (Exception e)
		{
		}

		return bitmap;
	}

	/**
	 * Builds one MingZhan per Table element from the id, name, pinyin and Url children; unlike the
	 * other parsers it is public. A failure returns null without a trace.
	 */
	public List<MingZhan> getMingZhan()// 商圈
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<MingZhan> types = new ArrayList<MingZhan>();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(this.getInputStream());

			Element root = dom.getDocumentElement();

			NodeList items = root.getElementsByTagName("Table");
			for (int i = 0; i < items.getLength(); i++)
			{
				// 每一次循环 得到一个新的MingZhan实体
				MingZhan temp = new MingZhan();

				Node item = items.item(i);

				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++)
				{

					Node property = properties.item(j);
					String nodeName = property.getNodeName();

					// equalsIgnoreCase lets a lowercase id here match the same kind of ID tag as
					// the other parsers.
					if (nodeName.equalsIgnoreCase("id"))// ID
					{
						temp.setId(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("name"))// 名字
					{
						temp.setName(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("pinyin"))// 拼音
					{
						temp.setPinyin(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("Url"))// 链接
					{
						temp.setUrl(property.getFirstChild().getNodeValue());
					}

				}

				types.add(temp);
			}

		}
		catch (Exception e)
		{
			types = null;
		}

		return types;

	}
	
	/**
	 * Builds one Comment per Comments element, storing GroupBuyID as the comment's id. UserName,
	 * AddDate and Content all go through the second-child trim, so a short value or one with a
	 * single child node makes the whole result null.
	 */
	public List<Comment> getComment()
	{//评论类
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<Comment> types = new ArrayList<Comment>();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(this.getInputStream());

			Element root = dom.getDocumentElement();

			NodeList items = root.getElementsByTagName("Comments");
			for (int i = 0; i < items.getLength(); i++)
			{
				// 每一次循环 得到一个新的Comment实体
				Comment temp = new Comment();

				Node item = items.item(i);


				NodeList properties = item.getChildNodes();
				for (int j = 0; j < properties.getLength(); j++)
				{

					Node property = properties.item(j);
					String nodeName = property.getNodeName();

					if (nodeName.equalsIgnoreCase("GroupBuyID"))// 团购ID
					{
						// Unlike the three fields below, the id is the plain text of the first
						// child with nothing trimmed.
						temp.setId(property.getFirstChild().getNodeValue());
					}
					else if (nodeName.equalsIgnoreCase("UserName"))// 用户名
					{
						// Trim example: a 12-character value keeps substring(8, 10), two
						// characters; a 9-character value makes substring(8, 7) throw.
						String str = property.getFirstChild().getNextSibling().getNodeValue();
						String s1 = str.substring(8, str.length() - 2);
						temp.setName(s1);
					}
					else if (nodeName.equalsIgnoreCase("AddDate"))// 时间
					{
						String str = property.getFirstChild().getNextSibling().getNodeValue();
						String s1 = str.substring(8, str.length() - 2);
						temp.setTime(s1);
					}
					else if (nodeName.equalsIgnoreCase("Content"))// 内容
					{
						String str = property.getFirstChild().getNextSibling().getNodeValue();
						String s1 = str.substring(8, str.length() - 2);
						temp.setContent(s1);
					}

				}

				// Added even when no child matched, so an empty Comments element yields an empty
				// Comment.
				types.add(temp);
			}

		}
		catch (Exception e)
		{
			types = null;
		}

		return types;
	}

}
