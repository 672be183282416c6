/*
 * Callers set paging, filters and sort on one instance, then call execute. execute posts them as
 * form fields, fails on any status but 200, reads the body and lets parseResponse build a Response
 * holding the page total and the loan items. Each int field uses -1 for not set, and getParams
 * sends a field only when it is 0 or more; title goes only when non-null.
 */
package com.veldazo.service;

import android.util.Log;

import com.veldazo.domain.LoanItemInfo;
import com.veldazo.global.G;
import com.veldazo.util.MyHttpClient;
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
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Posts paging, product-type, filter and sort form fields and parses one page of loan items into a
 * Response.
 */
public class GetLoanItemListService{

	private WZDApplication app;
	private int currentPage = -1;
	private int status = -1;
	private int type = -1;	
	private int repayType = -1;//还款方式	
	private String title = null;
	private int sortType = -1;	
	/**
	 * Unlike the other ints this starts at 0, so a type field of 0 is sent unless setProductType
	 * is given a negative value.
	 */
	private int productType = 0;	
	
	public GetLoanItemListService(WZDApplication app) {
		this.app = app;
	}
	
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setRepayType(int repayType) {
		this.repayType = repayType;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setSortType(int sortType) {
		this.sortType = sortType;
	}
	
	public Response execute() throws ClientProtocolException, IOException, HttpException, JSONException, ParseException {
		HttpClient hc = MyHttpClient.getHttpClient(app.getApplicationContext());
		HttpPost request = new HttpPost(getRequestUrl());
		// Non-200 replies throw below, so only 200 bodies ever reach parseResponse.
		request.setEntity(new UrlEncodedFormEntity(getParams()));
		HttpResponse response = hc.execute(request);
		StatusLine status_line = response.getStatusLine();
		 
		if (status_line.getStatusCode() != HttpStatus.SC_OK) {
			throw new HttpException("Unexpected status code: "+response.getStatusLine().getStatusCode());
        }
        
        Log.d(G.tag("Harper"), "Get loan item list success.");
        
        BufferedReader buff_reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        String response_content = "";
        String line = "";
        while((line = buff_reader.readLine()) != null) {
        	response_content += line;
        }
        
        return parseResponse(response_content);
	}
	
	private String getRequestUrl() {
		return "https://www.lending-site.example/api/getBorrowList.html";
	}
	
	/**
	 * Example: with only setCurrentPage(2) called, the form holds currentPage=2 and type=0. The
	 * form field named type carries productType, while the type field is sent under the name
	 * borrowType.
	 */
	protected List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	
		if (currentPage >= 0) {
			params.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
		}
		if (productType >= 0) {
		     params.add(new BasicNameValuePair("type", String.valueOf(productType)));
		}
		// The filters and the sort order go only when set (-1 or null: not set).
		if (status >= 0) {
			params.add(new BasicNameValuePair("status", String.valueOf(status)));
		}
		if (type >= 0) {
			params.add(new BasicNameValuePair("borrowType", String.valueOf(type)));
		}
		if (repayType >= 0) {
			params.add(new BasicNameValuePair("repayType", String.valueOf(repayType)));
		}
		if (title != null) {
			params.add(new BasicNameValuePair("title", title));
		}
		if (sortType >= 0) {
			params.add(new BasicNameValuePair("sortType", String.valueOf(sortType)));
		}
     
		return params;
	}
	
	
	private Response parseResponse(String content) throws JSONException, ParseException {
		Response resp = new Response();
		JSONTokener json_parser = new JSONTokener(content);
		JSONObject root = (JSONObject) json_parser.nextValue();
		// totalPage is required and getInt throws JSONException if it is missing. dataList is
		// optional, and when it is absent the list stays empty.
		resp.totalPage = root.getInt("totalPage");
            
		if (root.has("dataList")) {
			JSONArray dataListNode = root.getJSONArray("dataList");
			for (int i = 0; i < dataListNode.length(); i++) {
				JSONObject node = (JSONObject) dataListNode.get(i);
			
				LoanItemInfo item = new LoanItemInfo();
				// Every value is read with getString, which also returns JSON numbers in string
				// form. The numeric ones are then parsed with Double.parseDouble, which throws
				// NumberFormatException on non-numeric text.
				item.setId(node.getString("borrowId"));
				item.setTitle(node.getString("baseTitle"));				
				item.setTotalAmount(node.getString("account"));//借款金额
				item.setRate(Double.parseDouble(node.getString("baseApr")));
				item.setLtimelimitflag(node.getString("timeLimit"));
				item.setLprogress(Double.parseDouble(node.getString("scales")));
				item.setBorrowStatus(node.getString("borrowStatus"));
				item.setType(node.getString("borrowUse"));
				item.setLowestAccount(Double.parseDouble(node.getString("lowestAccount")));
				resp.dataList.add(item);
			}
		}
		
		return resp;
	}

	/**
	 * Result of execute. The private constructor keeps creation inside this service, whose
	 * parseResponse sets totalPage and appends to dataList directly.
	 */
	public static class Response {
		
		private int totalPage;
		
		private List<LoanItemInfo> dataList = new ArrayList<LoanItemInfo>();
		
		private Response() {}
		
		public int getTotalPage() {
			return totalPage;
		}

		public List<LoanItemInfo> getDataList() {
			return dataList;
		}
	}

	/**
	 * Chooses the product type sent as the type form field; call it before execute for it to
	 * apply.
	 */
	public void setProductType(int productType) {
		this.productType = productType;
	}
}
