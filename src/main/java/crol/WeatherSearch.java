/*
 * Fetches forecast JSON for a latitude and longitude from an HTTP weather service, parses it with
 * Jackson and returns nested maps keyed by quoted day labels. day3 takes one three-hour slot per
 * day for today and the next two days, while day7 takes morning sky and temperature extremes for
 * days 3 to 9. Each call opens and closes its own HTTP client. main runs both calls and prints the
 * results.
 */
package crol;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

//3일에 대한 날씨 정보 리턴
public class WeatherSearch {
					//인자 위도, 경도 , 개발자 코드 입력받음
	public HashMap<String, Object> day3(double lat,double lon,String apikey){
		CloseableHttpClient httpclient = HttpClients.createDefault();
		HashMap<String, Object> days = new HashMap<String,Object>();
		try{
			// The base URL can be changed with the weather.url system property, and the
			// coordinates are appended as Java double text, so 37.5 becomes "37.5".
			String callurl = System.getProperty("weather.url", "http://apis.skplanetx.com")+"/weather/forecast/3days?version=1&lat="+lat+"&lon="+lon;
			//특정 위도 경도로 API 요청!
			HttpGet httpGet = new HttpGet(callurl);
			// The key travels as the appKey request header, not in the query string.
			httpGet.addHeader("appKey",apikey);
			HttpResponse response = httpclient.execute(httpGet);	
			InputStream in = response.getEntity().getContent();
			BufferedReader bf = new BufferedReader(new InputStreamReader(in,"utf-8"));
			StringBuffer results = new StringBuffer(); String line;
			// readLine drops line breaks, so the body is joined into one line, which does not
			// affect JSON parsing.
			while((line = bf.readLine())!=null){
				results.append(line);
			}					
			String result = results.toString();
			bf.close();
			in.close();
			//Json으로 일차로 파싱 
			ObjectMapper mapper = new ObjectMapper();		
			JsonNode root = mapper.readTree(result);
			// get(0) returns null when the array is absent, so the first lookup in the loop then
			// throws and the map is returned empty.
			JsonNode weather = root.path("weather").path("forecast3days").get(0);		
			
			for(int i=0;i<3;++i){
				HashMap<String,Object> day = new HashMap<String,Object>();
				String dayinfo = null;
				switch(i){
				case 0:dayinfo = "\"today\""; break;
				case 1:dayinfo = "\"1day\"";break;
				case 2:dayinfo = "\"2day\"";break;				
				}
				//각날마다 새로운 오브젝트 형성 ,id 붙임
				int count = i*24+4;
				// findValue returns null for a missing key, which ends the loop with an exception,
				// and toString keeps JSON quotes on strings.
				String wdir = weather.path("fcst3hour").path("wind").findValue("wdir"+count+"hour").toString();
				String wspd = weather.path("fcst3hour").path("wind").findValue("wspd"+count+"hour").toString();
				// The value is discarded, but a missing key still throws here.
				weather.path("fcst3hour").path("precipitation").findValue("type"+count+"hour").toString();//강수형태
				String wdper = weather.path("fcst3hour").path("precipitation").findValue("prob"+count+"hour").toString();
				String sky = weather.path("fcst3hour").path("sky").findValue("name"+count+"hour").toString();
				String temp = weather.path("fcst3hour").path("temperature").findValue("temp"+count+"hour").toString();
				// Keys hold literal quote marks, so callers must look up "\"wdir\"" rather than
				// "wdir".
				day.put("\"wdir\"",wdir);
				day.put("\"wspd\"",wspd);
				day.put("\"wdper\"",wdper);
				day.put("\"sky\"",sky);
				day.put("\"temp\"",temp);
				days.put(dayinfo,day);
			}
		}catch(Exception e){
			// Errors are only printed, so the caller receives whatever days were filled before the
			// failure.
			System.out.println(e.getMessage());
		}finally{
			// Runs on success and on failure, so the client is always released.
			HttpClientUtils.closeQuietly(httpclient);
		}
		return days;
	}
	public HashMap<String, Object> day7(double lat,double lon,String apikey){
		//3일하고 동일
				HashMap<String, Object> days = new HashMap<String,Object>();
				CloseableHttpClient httpclient = HttpClients.createDefault();
				try{
					String callurl = System.getProperty("weather.url", "http://apis.skplanetx.com")+"/weather/forecast/6days?version=1&lat="+lat+"&lon="+lon;
					HttpGet httpGet = new HttpGet(callurl);
					httpGet.addHeader("appKey",apikey);
					HttpResponse response = httpclient.execute(httpGet);	
					InputStream in = response.getEntity().getContent();
					BufferedReader bf = new BufferedReader(new InputStreamReader(in,"utf-8"));
					StringBuffer results = new StringBuffer(); String line;
					while((line = bf.readLine())!=null){
						results.append(line);
					}					
					String result = results.toString();
					// Prints the whole raw response before parsing.
					System.out.println(result);
					bf.close();
					in.close();
					ObjectMapper mapper = new ObjectMapper();		
					JsonNode root = mapper.readTree(result);
					JsonNode weather = root.path("weather").path("forecast6days").get(0);		
					
					// i runs from 3 to 9, giving seven entries that match the service's numbered
					// keys such as tmax3day.
					for(int i=3;i<10;++i){
						HashMap<String,Object> day = new HashMap<String,Object>();
						String dayinfo = null;
						switch(i){
						case 3:dayinfo = "\"3day\"";break;
						case 4:dayinfo = "\"4day\"";break;
						case 5:dayinfo = "\"5day\"";break;
						case 6:dayinfo = "\"6day\"";break;
						case 7:dayinfo = "\"7day\"";break;
						case 8:dayinfo = "\"8day\"";break;
						case 9:dayinfo = "\"9day\"";break;
						}
						// Only the morning sky name is read.
						String wdtype = weather.path("sky").findValue("amName"+i+"day").toString();
						String tempmax = weather.path("temperature").findValue("tmax"+i+"day").toString();
						String tempmin = weather.path("temperature").findValue("tmin"+i+"day").toString();
						day.put("\"sky\"",wdtype);
						day.put("\"tempmax\"",tempmax);
						day.put("\"tempmin\"",tempmin);
						days.put(dayinfo,day);
					}
				}catch(Exception e){
					
					System.out.println(e.getMessage());
				}finally{
					HttpClientUtils.closeQuietly(httpclient);
				}
				return days;
	}
	public static void main(String[] args) {
		WeatherSearch search = new WeatherSearch();
		// Needs three arguments: latitude, longitude and the key, which is shared by both calls.
		double lat = Double.parseDouble(args[0]), lon = Double.parseDouble(args[1]);
		System.out.println(search.day3(lat,lon,args[2]));
		System.out.println(search.day7(lat,lon,args[2]));
	}

}
