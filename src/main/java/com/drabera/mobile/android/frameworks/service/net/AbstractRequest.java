/*
 * Base type for network requests: each constructor stores a URL and one kind of request body and
 * sets type to match. After the response arrives, read() receives the text. For SOAP requests it
 * first cuts out the content of the action element, then offers the text to the subclass hook
 * parseXml. If the hook declines, the XML is parsed with DOM into the retValues map, and
 * parseRemaingInfo runs for subclass-specific work. get() reads top-level values from that map.
 */
package com.drabera.mobile.android.frameworks.service.net;

import com.drabera.mobile.android.frameworks.service.util.HNAUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base request: builds the request and parses the XML response into a map
 * 
 * @Discription:AbstractRequest
 * @Name : com.drabera.mobile.android.frameworks.service.net.AbstractRequest.java
 */
public abstract class AbstractRequest implements DataProcessor {

	/**
	 * GET request
	 */
	public static final int REQ_GET = 0;

	/**
	 * File request
	 */
	public static final int REQ_STREAM = 1;

	/**
	 * WebService request
	 */
	public static final int REQ_SOAP = 2;

	/**
	 * POST request
	 */
	public static final int REQ_POST = 3;

	/**
	 * Old POST request
	 */
	public static final int REQ_OLD_POST = 4;

	/**
	 * request type
	 */
	public int type;

	/**
	 * request URL
	 */
	protected String url;

	/**
	 * respond save path
	 */
	public String fileName;

	/**
	 * SOAP request param
	 */
	protected SoapBody soap;

	protected PostBody postBody;
	protected OldPostBody oldPostBody;

	protected String reqGetValues;

	/**
	 * respond file
	 */
	public File respondFile;

	/**
	 * Created on the first general parse and filled with putAll, so the keys are the child tag
	 * names of the root element (with index suffixes for repeats).
	 */
	protected Map<String, Object> retValues;

	/**
	 * Constructor for GET request, parameters are appended to the URL
	 * 
	 * @param aUrl
	 *            service request address
	 * @param req_Params
	 *            request parameters
	 */
	public AbstractRequest(String aUrl, Map<String, String> req_Params) {
		this.type = REQ_GET; // 获取get类型的请求
		if (req_Params != null) {
			// 获取参数名
			List<String> list = HNAUtil.set2List(req_Params.keySet());
			// 构造参数字段串
			StringBuilder buffer = new StringBuilder();
			buffer.append("?");
			for (int i = 0; i < list.size(); i++) {
				buffer.append(list.get(i));
				buffer.append("=");
				buffer.append(req_Params.get(list.get(i)));
				if (i < list.size() - 1) buffer.append("&");
			}
			aUrl += buffer.toString();
		}
		// url设置
		url = aUrl;
	}

	/**
	 * SOAP request
	 * 
	 * @param url
	 *            request URL
	 * @param soapBody
	 *            SOAP param
	 */
	public AbstractRequest(String url, SoapBody soapBody) {
		this.url = url;
		this.soap = soapBody;
		this.type = REQ_SOAP;
	}

	/**
	 * POST request
	 * 
	 * @param url
	 *            request URL
	 * @param postBody
	 *            POST param
	 */
	public AbstractRequest(String url, PostBody postBody) {
		this.url = url;
		this.postBody = postBody;
		this.type = REQ_POST;
	}

	/**
	 * File request
	 * 
	 * @param aUrl
	 * @param fileName
	 */
	public AbstractRequest(String aUrl, String fileName) {
		this.url = aUrl;
		this.fileName = fileName;
		this.type = REQ_STREAM;
	}

	public AbstractRequest(String aUrl, Map<String, String> reqParams, String fileName) {

		// Builds the query string the same way as the GET constructor, but the request stays a
		// file (stream) request.
		if (reqParams != null) {
			// 获取参数名
			List<String> list = HNAUtil.set2List(reqParams.keySet());
			// 构造参数字段串
			StringBuilder buffer = new StringBuilder();
			buffer.append("?");
			for (int i = 0; i < list.size(); i++) {
				buffer.append(list.get(i));
				buffer.append("=");
				buffer.append(reqParams.get(list.get(i)));
				if (i < list.size() - 1) buffer.append("&");
			}
			aUrl += buffer.toString();
		}
		// url设置
		url = aUrl;
		this.fileName = fileName;
		this.type = REQ_STREAM;
	}

	/**
	 * Old POST request
	 * 
	 * @param url
	 * @param reqParams
	 */
	public AbstractRequest(String url, OldPostBody reqParams) {
		this.url = url;
		this.oldPostBody = reqParams;
		this.type = REQ_OLD_POST;
	}

	/**
	 * Parse general info
	 * @param xml
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private boolean parseGeneralInfo(String xml) throws XmlPullParserException, IOException {
		if (retValues == null) {
			retValues = new HashMap<String, Object>();
			// The declaration is prepended only when the map is first created. For example,
			// "<r><a>1</a></r>" gets an XML declaration (version 1.0, utf-8 encoding) in front of
			// it.
			if (xml.indexOf("<?xml") == -1) {
				xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml;
			}
		}
		try {
			// 将xml转化为document对象
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Must run before newDocumentBuilder, because the builder takes its settings from the
			// factory at creation.
			disableExternalEntities(factory);
			Document xmlDoc = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes()));
			Element rootElement = xmlDoc.getDocumentElement();
			// Parse errors are only printed and leave the map as it was. The method returns true
			// only when the map holds at least one entry.
			retValues.putAll(parse(rootElement));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return retValues.size() > 0;
	}

	// 关闭外部实体及外部DTD的加载，解析器不支持的特性忽略
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		String[] features = { "http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		// Each feature is set on its own, so a parser that rejects one still gets the others
		// turned off.
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				// 不支持该特性
			}
		}
	}

	/**
	 * 判断是不是子元素只有字符串
	 * 
	 * @param ele
	 * @return
	 */
	private boolean isChildText(Element ele) {
		// Returns true only when every child is a text node. Children such as CDATA sections,
		// comments or elements make it false.
		for (int i = 0; i < ele.getChildNodes().getLength(); i++) {
			if (ele.getChildNodes().item(i).getNodeType() != Node.TEXT_NODE) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps each child element's name to its concatenated text (a StringBuilder) or to a nested
	 * map. For example, <r><a>1</a><b><c>2</c></b></r> gives {a=1, b={c=2}}. An element with no
	 * children gives null.
	 */
	private HashMap<String, Object> parse(Element element) {
		if (element == null) {
			return null;
		}
		NodeList nodes = element.getChildNodes();
		HashMap<String, Object> map = null;
		if (nodes.getLength() > 0) {
			map = new HashMap<String, Object>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node n = nodes.item(i);
				// Text nodes such as whitespace between tags have no children and no attributes,
				// so they are skipped. Empty elements without attributes are dropped. Attributes
				// of elements that do have children are not read.
				if (n.getChildNodes() != null && n.getChildNodes().getLength() > 0) {
					Element ele = (Element) n;
					// 判断子节点是不是只是文本类型，是则直接取文本
					if (isChildText(ele)) {
						StringBuilder sb = new StringBuilder();
						for (int j = 0; j < n.getChildNodes().getLength(); j++) {
							sb.append(n.getChildNodes().item(j).getNodeValue());
						}
						// A repeated text-only element overwrites the earlier value under the same
						// key, since it gets no suffix.
						map.put(n.getNodeName(), sb);
					} else {
						// 重名节点在名称后追加序号
						if (map.containsKey(ele.getTagName())) {
							// The suffix is the node's index in the full child list, whitespace
							// text included. For example, a second <x> at index 3 is stored as
							// "x3".
							map.put(ele.getTagName() + i, parse(ele));
						} else {
							map.put(ele.getTagName(), parse(ele));
						}
					}
				} else if (n.getAttributes() != null && n.getAttributes().getLength() > 0) {// 对节点有属性的情况时的解析方法
					if (map.containsKey(n.getNodeName())) {
						map.put(n.getNodeName() + i, parse(n));
					} else {
						map.put(n.getNodeName(), parse(n));
					}
				}
			}
		}
		return map;
	}

	// 对节点有属性解析，<Dictionary prm1=\"1\" prm2=\"2\">
	private HashMap<String, Object> parse(Node node) {
		if (node == null) {
			return null;
		}
		NamedNodeMap attrs = node.getAttributes();
		HashMap<String, Object> map = null;
		if (attrs.getLength() > 0) {
			map = new HashMap<String, Object>();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node n = attrs.item(i);
				map.put(n.getNodeName(), n.getNodeValue());
			}
		}
		return map;
	}

	/**
	 * A null response is ignored. ErrorMsg from the SOAP checks or from parseRemaingInfo reaches
	 * the caller, while XML parser exceptions are only printed.
	 */
	@Override
	public void read(String ret) throws ErrorMsg {
		if (ret != null) {
			// SOAP返回时截取action节点内的数据
			if (soap != null) {
				// Only &lt; and &gt; are unescaped, so for action Foo,
				// "<Foo>&lt;r&gt;1&lt;/r&gt;</Foo>" yields "<r>1</r>". Other entities such as
				// &amp; are left as they are.
				ret = ret.replace("&lt;", "<").replace("&gt;", ">");
				String xml = "<" + soap.getAction() + ">";
				int position = ret.lastIndexOf(xml);
				if (position == -1) {
					throw new ErrorMsg("network.soap.noaction");
				}
				String xmlEnd = "</" + soap.getAction() + ">";
				int positionEnd = ret.lastIndexOf(xmlEnd);
				// The last closing tag must come after the last opening tag; otherwise the content
				// between them cannot be cut out.
				if (positionEnd < position) {
					throw new ErrorMsg("network.soap.noaction");
				}
				ret = ret.substring(position + xml.length(), positionEnd);
				System.out.println("接口数据集：" + ret);
			}

			try {

				// parseRemaingInfo runs only when the subclass hook declines and the general parse
				// produces at least one entry.
				if (!parseXml(ret)) {// 若解析特例未生效
					if (parseGeneralInfo(ret)) {// 进行常规解析
						parseRemaingInfo();
					}
				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	protected abstract void parseRemaingInfo() throws ErrorMsg;

	/**
	 * Returns the toString of the stored value, so a nested entry comes back as the map's text
	 * form. It returns null when the key is missing or nothing was parsed.
	 */
	protected String get(String name) {
		if (retValues != null && retValues.containsKey(name)) {
			return retValues.get(name).toString();
		} else {
			return null;
		}
	}

	public String getUrl() {
		return url;
	}

	public SoapBody getSoap() {
		return soap;
	}

	public PostBody getPost() {
		return postBody;
	}

	public OldPostBody getOldPost() {
		return oldPostBody;
	}

	/**
	 * 解析数据，应对特殊的接口返回内容
	 * 
	 * @param respone
	 * @return 是否已处理
	 */
	protected boolean parseXml(String respone) {// 该方法由需要时子类重写
		return false;
	}

}
