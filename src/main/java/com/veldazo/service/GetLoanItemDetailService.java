/*
 * Loads the full detail of one loan item. execute posts a form naming the item to a fixed URL,
 * checks for HTTP 200 and reads the body. parseResponse then copies fields of the first entry of
 * the appInput array into an ItemDetail. Call setId first, since getParams sends the stored id as
 * borrowId.
 */
package com.veldazo.service;

import android.util.Log;

import com.veldazo.domain.ItemDetail;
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

public class GetLoanItemDetailService{

	private WZDApplication app;
	private String id;

	public GetLoanItemDetailService(WZDApplication app) {
		this.app = app;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public ItemDetail execute() throws ClientProtocolException, IOException, HttpException, JSONException, ParseException {
		HttpClient hc = MyHttpClient.getHttpClient(app.getApplicationContext());
		HttpPost request = new HttpPost(getRequestUrl());
		// The form fields are URL-encoded into the POST body rather than into the query string,
		// which is why the URL is used as it stands.
		request.setEntity(new UrlEncodedFormEntity(getParams()));
		
		HttpResponse response = hc.execute(request);
		StatusLine status_line = response.getStatusLine();
		 
		// A non-200 reply throws HttpException with the received code before any of the body is
		// read.
		if (status_line.getStatusCode() != HttpStatus.SC_OK) {
			throw new HttpException("Unexpected status code: "+response.getStatusLine().getStatusCode());
        }
        
        Log.d(G.tag("Harper"), "Get loan item detail success.");
        
        BufferedReader buff_reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        String response_content = "";
        String line = "";
        while((line = buff_reader.readLine()) != null) {
        	response_content += line;
        }
        
        return parseResponse(response_content);
	}

	private String getRequestUrl() {
		return "https://www.lending-site.example/api/appInput.html?";
	}
	
	/**
	 * Always sends the same three fields: appSource fixed to iPhone, borrowId taken from setId,
	 * and appVersion taken from G.APPVERSION.
	 */
	protected List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("appSource", "iPhone"));
		params.add(new BasicNameValuePair("borrowId", id));
		
		params.add(new BasicNameValuePair("appVersion", G.APPVERSION));
		return params;
	}
	
	private ItemDetail parseResponse(String content) throws JSONException, ParseException {
		ItemDetail resp = new ItemDetail();
		JSONTokener json_parser = new JSONTokener(content);
		JSONObject root = (JSONObject) json_parser.nextValue();
		JSONArray dataListNode  = root.getJSONArray("appInput");
		// Only the first element of appInput is used. An empty array makes getJSONObject throw
		// JSONException, and so does any key read below that is missing.
		JSONObject appInputNode = dataListNode.getJSONObject(0);
		
		resp.setBorrowId(appInputNode.getLong("borrowId"));
		resp.setBaseTitle(appInputNode.getString("baseTitle"));
        // getDouble also accepts numeric strings and converts them, so these amounts can arrive
        // either quoted or as plain JSON numbers.
        resp.setRemainingAccount(appInputNode.getDouble("remainingAccount"));
        resp.setTotalAmount(appInputNode.getDouble("totalAmount"));
        resp.setScales(appInputNode.getString("scales"));
        resp.setBaseApr(appInputNode.getDouble("baseApr"));
        resp.setTimeLimit(appInputNode.getString("timeLimit"));
        resp.setRepayStyle(appInputNode.getString("repayStyle"));
        resp.setTenderCount(appInputNode.getDouble("tenderCount"));
        resp.setExpiryTime(appInputNode.getString("expiryTime"));
        resp.setBorrowStatus(appInputNode.getString("borrowStatus"));
        // The server names differ from the setters here: lowestAccount feeds setLeastMoney,
        // mostAccount feeds setMostMoney, and borrowUse feeds setLtype.
        resp.setLeastMoney(appInputNode.getString("lowestAccount"));
        resp.setMostMoney(appInputNode.getString("mostAccount"));
        resp.setLtype(appInputNode.getString("borrowUse"));
		
		return resp;
	}
}
