/*
 * Requests a user's account amounts through the HttpService base. The overrides supply POST, a
 * fixed URL, a form with userLoginName and userId, and a parser that reads the first entry of the
 * account array into a Response. Call setUserLoginName and setTokenid before execute, since
 * getParams reads both fields when it builds the form.
 */
package com.veldazo.service;

import com.veldazo.saf.net.AbstractService;
import com.veldazo.saf.net.HttpService;
import com.veldazo.view.WZDApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetUserInfoService extends HttpService {
	
	private WZDApplication app;
	private String sessionId;
	
	private String userLoginName;
	private String tokenid;
	  
	public String getUserLoginName() {
		return userLoginName;
	}

	public void setUserLoginName(String userLoginName) {
		this.userLoginName = userLoginName;
	}

	public void setTokenid(String tokenid) {
		this.tokenid = tokenid;
	}

	public String getTokenid() {
		return tokenid;
	}

	public GetUserInfoService(WZDApplication app) {
		this.app = app;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	/**
	 * Narrows the base result to this class's Response; the cast assumes the base execute returns
	 * the object built by parseResponse below.
	 */
	@Override
	public Response execute() throws Exception {
		return (Response) super.execute();
	}
	@Override
	protected Method getMethod() {
		return Method.POST;
	}

	/**
	 * Leaves both the client and the request unchanged, adding no headers or settings.
	 */
	@Override
	protected void initRequest(DefaultHttpClient hc,  HttpRequestBase request) {
	}

	@Override
	protected String getRequestUrl() {
		return "https://www.lending-site.example/api/account.html";
		
	}

	/**
	 * The userId form field carries the value passed to setTokenid, and userLoginName carries the
	 * value passed to setUserLoginName.
	 */
	@Override
	protected List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userLoginName",  userLoginName));
		params.add(new BasicNameValuePair("userId",  tokenid));
		return params;
	}
	
	@Override
	protected Response parseResponse(String content) throws Exception {
		Response resp = new GetUserInfoService.Response();
		JSONTokener json_parser = new JSONTokener(content);
		JSONObject  root= (JSONObject) json_parser.nextValue();		
		// getJSONArray and getJSONObject(0) throw JSONException if account is missing or empty.
		// getDouble throws if any of the four keys is missing or not numeric.
		JSONArray accountList = root.getJSONArray("account");
		JSONObject  data = accountList.getJSONObject(0);
		
		// Server keys map onto differently named fields: dueinMoney goes to allDueInMoney, and
		// usableMoney goes to allBalance.
		resp.setTotalMoney(data.getDouble("totalMoney"));         //总额度
		resp.setAllDueInMoney(data.getDouble("dueinMoney")); 	  //历史收益
		resp.setAllBalance(data.getDouble("usableMoney"));		  //余额
		resp.setAllFreezeMoney(data.getDouble("freezeMoney"));    //冻结金额
	  
		return resp;
	}
	
	/**
	 * Holds the account amounts as doubles. parseResponse sets totalMoney, allDueInMoney,
	 * allBalance and allFreezeMoney, and any field that is not set keeps Java's default of 0.
	 */
	public static class Response extends AbstractService.Response {

		private double balance;
		
		private double totalMoney;//总额度
		private double allBalance;//余额
		private double allExperMoney;
		private double allFreezeMoney;//冻结金额
		private double allDueInMoney;//待收款  历史收益
		private int code;
		
		private double sameDayExperMoney;
		private double sameDayMoney;
		private double sameDayInterest;
		
	
		
		public double getSameDayExperMoney() {
			return sameDayExperMoney;
		}

		 
		public void setSameDayExperMoney(double sameDayExperMoney) {
			this.sameDayExperMoney = sameDayExperMoney;
		}

		public double getSameDayMoney() {
			return sameDayMoney;
		}

		public void setSameDayMoney(double sameDayMoney) {
			this.sameDayMoney = sameDayMoney;
		}

		public double getSameDayInterest() {
			return sameDayInterest;
		}

		public void setSameDayInterest(double sameDayInterest) {
			this.sameDayInterest = sameDayInterest;
		}

		public double getTotalMoney() {
			return totalMoney;
		}

		public void setTotalMoney(double totalMoney) {
			this.totalMoney = totalMoney;
		}

		public double getAllBalance() {
			return allBalance;
		}

		public void setAllBalance(double allBalance) {
			this.allBalance = allBalance;
		}

		public double getAllExperMoney() {
			return allExperMoney;
		}

		public void setAllExperMoney(double allExperMoney) {
			this.allExperMoney = allExperMoney;
		}

		public double getAllFreezeMoney() {
			return allFreezeMoney;
		}

		public void setAllFreezeMoney(double allFreezeMoney) {
			this.allFreezeMoney = allFreezeMoney;
		}

		public double getAllDueInMoney() {
			return allDueInMoney;
		}

		public void setAllDueInMoney(double allDueInMoney) {
			this.allDueInMoney = allDueInMoney;
		}

		public int getCode() {
			return code;
		}

		 

		public double getBalance() {
			return balance;
		}

		 

	} 
}
