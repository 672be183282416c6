/*
 * Fetches one page of investment records for a loan product with a GET request and turns the JSON
 * reply into a Response. The setters store currentPage and itemid, and getParamString adds each to
 * the query only when set, so call them before execute. execute checks the HTTP status and reads
 * the whole body. It then hands the body to parseResponse, which writes the Response fields
 * directly.
 */
package com.veldazo.service;

import android.util.Log;

import com.veldazo.domain.InvestRecord;
import com.veldazo.global.G;
import com.veldazo.util.MyHttpClient;
import com.veldazo.util.UrlHelper;
import com.veldazo.view.WZDApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetInvestRecordListService{
	
	private WZDApplication app;
	private String itemid;
	/**
	 * -1 means no page: getParamString leaves currentPage out of the query unless it is 0 or more.
	 */
	private int currentPage = -1;
	
	public GetInvestRecordListService(WZDApplication app) {
		this.app = app;
	}
	
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	public Response execute() throws ClientProtocolException, IOException, HttpException, JSONException, ParseException {
		HttpClient hc = MyHttpClient.getHttpClient(app.getApplicationContext());
		// The fixed base URL already ends in '?', and UrlHelper.concatParam joins it with the
		// parameter string; the same URL is built a second time for the log line below.
		HttpGet request = new HttpGet(UrlHelper.concatParam(getRequestUrl(), getParamString()));
		Log.d("Harper","getInvestRecore "+UrlHelper.concatParam(getRequestUrl(), getParamString()));
		HttpResponse response = hc.execute(request);
		StatusLine status_line = response.getStatusLine();
		 
		// Any status other than 200 throws before the body is read, so parseResponse only ever
		// sees bodies of 200 replies.
		if (status_line.getStatusCode() != HttpStatus.SC_OK) {
			throw new HttpException("Unexpected status code: "+response.getStatusLine().getStatusCode());
        }
        
        Log.d(G.tag("Harper"), "Get loan item list success.");
        
        BufferedReader buff_reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        String response_content = "";
        String line = "";
        // Lines are joined with no separator, so line breaks in the body are dropped before JSON
        // parsing.
        while((line = buff_reader.readLine()) != null) {
        	response_content += line;
        }
        
        return parseResponse(response_content);
	}
	

	
	private String getRequestUrl() {
		return "https://www.lending-site.example/api/moneyLog.html?";
	}
	
	/**
	 * 获取字符串形式的参数
	 */
	private String getParamString() {
		// Parameters are joined with "&". For example, page 2 gives "currentPage=2", and a
		// negative page and no product id give an empty string.
		ArrayList<String> pStrs = new ArrayList<String>();
		if (currentPage >= 0) {
			pStrs.add("currentPage="+currentPage);
		}
		if (itemid != null) {
			pStrs.add("borrowid="+itemid);
		}
        	
		String result = "";
		for (int i = 0; i < pStrs.size(); i++) {
			if (i != 0) {
				result += "&";
			}
			result += pStrs.get(i);
		}
		return result;
	}
	
	private Response parseResponse(String content) throws JSONException, ParseException {
		Response resp = new Response();
		JSONTokener json_parser = new JSONTokener(content);
		// The cast throws ClassCastException if the top-level value of the body is not a JSON
		// object.
		JSONObject root = (JSONObject) json_parser.nextValue();
		
		// Without a tenderListPage object the Response comes back with totalPage 0 and an empty
		// list. If that object lacks totalCount or result, getInt or getJSONArray throws
		// JSONException.
		if (root.has("tenderListPage")) {
			JSONObject listObject = root.getJSONObject("tenderListPage");
            resp.totalPage = listObject.getInt("totalCount");
            JSONArray dataListNode = listObject.getJSONArray("result");
            for (int i = 0; i < dataListNode.length(); i++) {
            	JSONObject node = (JSONObject) dataListNode.get(i);
            	
                InvestRecord record = new InvestRecord();
                // Each record keeps only account; the two lookups below store nothing but still
                // throw JSONException when addtime or username is missing.
                record.setAccount(node.getString("account"));          
                node.getString("addtime");
                node.getString("username");
                resp.dataList.add(record);
            }
		}
		
		return resp;
	}

	public void setProductId(String id) {
		itemid = id;
	}

	/**
	 * Result of execute. Its constructor is private, so only this service creates one, and
	 * parseResponse writes its private fields directly.
	 */
	public static class Response {
		
		private int totalPage;
		
		private List<InvestRecord> dataList = new ArrayList<InvestRecord>();
		
		private Response() {}
		
		public int getTotalPage() {
			return totalPage;
		}

		public List<InvestRecord> getDataList() {
			return dataList;
		}
	}
}
