/*
 * Wraps the groovy-wslite SOAP and REST clients so that callers can make one HTTP call and get its
 * outcome back as a plain Map. Each call builds a fresh client and attaches basic authentication
 * from an optional map. REST calls collect the path, query, headers, proxy and extra client
 * settings into one option map that is passed per request. Every result map marks error true
 * unless the status code is exactly 200. soapService, restGet and restPost rethrow failures, while
 * both rest variants catch them and return an error map.
 */
package at.clockwork.utility

import wslite.http.HTTPMethod
import wslite.http.auth.HTTPBasicAuthorization
import wslite.rest.RESTClient
import wslite.rest.RESTClientException
import wslite.rest.Response
import wslite.soap.SOAPClient
import wslite.soap.SOAPResponse

/**
 * All members are static and no fields exist, so calls share no state and need no set-up order.
 */
public class GroovyToolsService
{
	//----------------------------------------------------------------------------------------------------
	public static void dummyWebservice()
	{
		//~ SOAP

			// Method 1
			def client1 = new SOAPClient('http://www.holidaywebservice.com/Holidays/US/Dates/USHolidayDates.asmx')
			// Sends an explicit SOAPAction header, and the builder closure produces the envelope
			// body with the operation element in its namespace.
			def response1 = client1.send(SOAPAction:'http://www.27seconds.com/Holidays/US/Dates/GetMothersDay') {
				body {
					GetMothersDay(xmlns:'http://www.27seconds.com/Holidays/US/Dates/') {
						year(2011)
					}
				}
			}
			Log.printToStdout('')
			Log.printToStdout('Result: GetMothersDay()')
			// Prints every bean property of the response object, one per line, rather than any
			// chosen field.
			response1.properties.each { Log.printToStdout("${it}") }
			Log.printToStdout('')

			// Method 2
			String url = 'http://localhost/clockwork/services/customer'
			def client2 = new SOAPClient(url)
			// Uses the same builder style as above but gives no SOAPAction, so only the namespaced
			// operation element identifies the call.
			def response2 = client2.send {
				body {
					wsGetTimeTimeTypes(xmlns:'http://service.webservice.clockwork.at/') {
						format(2)
					}
				}
			}
			Log.printToStdout('')
			Log.printToStdout('Result: wsGetTimeTimeTypes()')
			response2.properties.each { Log.printToStdout("${it}") }
			Log.printToStdout('')

			// Method 3
			def response3 = client2.send('''
			<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:ser="http://service.webservice.clockwork.at/">
			   <soapenv:Header/>
			   <soapenv:Body>
				  <ser:wsGetTimeTimeTypeCategories>
					 <format>2</format>
				  </ser:wsGetTimeTimeTypeCategories>
			   </soapenv:Body>
			</soapenv:Envelope>''')
			// The interpolated lookups are resolved at run time by Groovy, so a wrong element name
			// surfaces only when this string is built.
			String result3 = """
		1. ${response3.getClass()}
		1a. ${response3}
		1b. ${response3.properties}
		2a. ${response3.httpResponse}
		2b. ${response3.wsGetTimeTimeTypesResponse}
		2c. ${response3.body}
		"""
			Log.printToStdout(result3)
	}

	//----------------------------------------------------------------------------------------------------
	public static Map soapService(String server, String path, Map requestMap, String content, Map authorizationMap, Proxy proxy = null)
	{
		Map result = [:]
		SOAPResponse response = null
		try
		{
			def client = new SOAPClient(server + path)

			// Two sources of credentials are checked in turn, so the username and password pair
			// set below replaces a prepared authorization object if both are given.
			if (authorizationMap.httpBasicAuthorization)
				client.authorization = authorizationMap.httpBasicAuthorization

			if (authorizationMap.username && authorizationMap.password)
				client.authorization = new HTTPBasicAuthorization(authorizationMap.username, authorizationMap.password)

			// Unlike the REST methods, the proxy is set on the underlying HTTP client rather than
			// passed per request.
			if (proxy)
				client.httpClient.proxy = proxy

			// requestMap carries send options such as the SOAPAction header, and content is a
			// complete envelope string sent as is.
			response = client.send(requestMap, content)

			// A 201 or 500 reply both give error true, and contentAsString decodes the raw
			// response bytes with the platform default charset.
			result = [error: !(response?.getHttpResponse()?.statusCode == 200), statusCode: response?.getHttpResponse()?.statusCode, statusMessage: response?.getHttpResponse()?.statusMessage, response: response, contentAsString: response?.getHttpResponse()?.data ? new String(response.getHttpResponse().data) : null]
		}
		catch(Exception e)
		{
			// This map is never returned because the exception is rethrown, so callers of
			// soapService see the exception itself.
			result = [error: true, statusCode: response?.httpResponse?.statusCode, response: null, contentAsString: '']
			Log.printToStdout(e.printStackTrace())
			throw e
		}

		return result
	}

	//----------------------------------------------------------------------------------------------------
	// opt: dataMap, authorizationMap.username and authorizationMap.password, authorizationMap.httpBasicAuthorization, proxy
	public static Map restGet(String server, String path, Map dataMap, Map headerMap = [:], Map authorizationMap = [:], Proxy proxy = null, Map clientConfigurationMap = [:])
	{
		// A GET whose path and dataMap become the request path and query string, with headers,
		// proxy and client settings added only when supplied.
		Map result = [:]
		Response response = null
		try
		{
			// The client is rooted at server, and the path is given per request in paramMap.
			def client = new RESTClient(server)
			if (authorizationMap.httpBasicAuthorization)
				client.authorization = authorizationMap.httpBasicAuthorization
			if (authorizationMap.username && authorizationMap.password)
				client.authorization = new HTTPBasicAuthorization(authorizationMap.username, authorizationMap.password)

			// HTTP 'options' and 'settings' for get()
			// Query parameters: [path: 'search', query: [q:'group:org.grails']]
			// Headers: [headers:[Accept:'text/xml', 'X-My-Header':'My-Value']]
			Map paramMap = [path: path, query: dataMap]
			// A null or empty headerMap counts as size 0, so no headers key is added.
			if ((headerMap?.size() ?: 0) > 0)
				paramMap['headers'] = headerMap
			if (proxy)
				paramMap['proxy'] = proxy

			// Left shift copies every entry of clientConfigurationMap into paramMap, so a key such
			// as path or headers there overrides the value set above.
			paramMap << clientConfigurationMap
			response = client.get(paramMap)

			// Any status other than 200 sets error true, and a missing body becomes an empty
			// string.
			result = [error: !(response.statusCode == 200), statusCode: response.statusCode, response: response, contentAsString: response?.contentAsString ?: '']
		}
		catch(RESTClientException e)
		{
			// An HTTP error reply still carries its response, but the exception is rethrown after
			// this map is built.
			result = [error: true, statusCode: e?.response?.statusCode, response: e?.response, contentAsString: '']
			Log.printToStdout(e.printStackTrace())
			throw e
		}
		catch(Exception e)
		{
			result = [error: true, response: null, contentAsString: '']
			Log.printToStdout(e.printStackTrace())
			throw e
		}

		return result
	}

	//----------------------------------------------------------------------------------------------------
	public static Map restGet(String server, String path, Map dataMap, Proxy proxy)
	{
		// Lets a caller pass a proxy without headers or credentials, using empty maps for both.
		return restGet(server, path, dataMap, [:], [:], proxy)
	}

	//----------------------------------------------------------------------------------------------------
	public static Map restGet(String server, String path, Map dataMap, Map headerMap, Proxy proxy)
	{
		// Lets a caller pass headers and a proxy with no credentials.
		return restGet(server, path, dataMap, headerMap, [:], proxy)
	}

	//----------------------------------------------------------------------------------------------------
	public static Map restGet(String server, String path, Map dataMap, Map headerMap, Map authorizationMap, Map clientConfigurationMap)
	{
		// Lets a caller pass credentials and client settings with no proxy, filling null for it.
		return restGet(server, path, dataMap, headerMap, authorizationMap, null, clientConfigurationMap)
	}

	//----------------------------------------------------------------------------------------------------
	public static Map restPost(String server, String path, Map headerMap, Closure dataClosure, Map authorizationMap = [:], Proxy proxy = null, Map clientConfigurationMap = [:])
	{
		// A POST whose body comes from dataClosure, so the options hold no query entry.
		Map result = [:]
		Response response = null
		try
		{
			def client = new RESTClient(server)
			if (authorizationMap.httpBasicAuthorization)
				client.authorization = authorizationMap.httpBasicAuthorization

			if (authorizationMap.username && authorizationMap.password)
				client.authorization = new HTTPBasicAuthorization(authorizationMap.username, authorizationMap.password)

			// HTTP 'options' and 'settings' for post()
			// Query parameters: [path: 'search', query: [q:'group:org.grails']]
			// Headers: [headers:[Accept:'text/xml', 'X-My-Header':'My-Value']]
			Map paramMap = [path: path]
			if ((headerMap?.size() ?: 0) > 0)
				paramMap['headers'] = headerMap
			if (proxy)
				paramMap['proxy'] = proxy

			paramMap << clientConfigurationMap
			// dataClosure is evaluated by the client to build the request body, for example a json
			// or text payload.
			response = client.post(paramMap, dataClosure)

			result = [error: !(response.statusCode == 200), statusCode: response.statusCode, response: response, contentAsString: response?.contentAsString ?: '']
		}
		catch(RESTClientException e)
		{
			// The map is built for the HTTP error case, but the exception is rethrown as in
			// restGet.
			result = [error: true, statusCode: e?.response?.statusCode, response: e?.response, contentAsString: '']
			Log.printToStdout(e.printStackTrace())
			throw e
		}
		catch(Exception e)
		{
			result = [error: true, statusCode: response?.response?.statusCode, response: null, contentAsString: '']
			Log.printToStdout(e.getStackTrace().toString())
			throw e
		}

		return result
	}

	//----------------------------------------------------------------------------------------------------
	public static Map restPost(String server, String path, Map headerMap, Closure dataClosure, Proxy proxy)
	{
		// Passes empty credentials so that the proxy fills the matching parameter of the full
		// restPost.
		return restPost(server, path, headerMap, dataClosure, [:], proxy)
	}

	//----------------------------------------------------------------------------------------------------
	public static Map restPost(String server, String path, Map headerMap, Closure dataClosure, Map authorizationMap, Map clientConfigurationMap)
	{
		// Passes null for the proxy so that client settings can be given without one.
		return restPost(server, path, headerMap, dataClosure, authorizationMap, null, clientConfigurationMap)
	}

	//----------------------------------------------------------------------------------------------------
	public static Map rest(String server, String path, HTTPMethod httpMethod, Map queryDataMap, Map headerMap = [:], Map authorizationMap = [:], Proxy proxy = null, Map clientConfigurationMap = [:])
	{
		// Sends a request with the chosen method and a query map, and always returns a map instead
		// of rethrowing.
		Map result = [:]
		Response response = null
		try
		{
			RESTClient restClient = new RESTClient(server)

			if (authorizationMap.httpBasicAuthorization)
				restClient.authorization = authorizationMap.httpBasicAuthorization

			if (authorizationMap.username && authorizationMap.password)
				restClient.authorization = new HTTPBasicAuthorization(authorizationMap.username, authorizationMap.password)

			// HTTP 'options' and 'settings' for get(), post(), put(), delete()
			// Query parameters: [path: 'search', query: [q:'group:org.grails']]
			// Headers: [headers:[Accept:'text/xml', 'X-My-Header':'My-Value']]
			Map paramMap = [path: path, query: queryDataMap]
			if ((headerMap?.size() ?: 0) > 0)
				paramMap['headers'] = headerMap

			if (proxy)
				paramMap['proxy'] = proxy

			paramMap << clientConfigurationMap

			// A method other than GET, POST, PUT or DELETE leaves response null, so reading
			// statusCode throws and the general catch returns statusCode 0.
			switch(httpMethod)
			{
				case HTTPMethod.GET:
					response = restClient.get(paramMap)
					break
				case HTTPMethod.POST:
					response = restClient.post(paramMap)
					break
				case HTTPMethod.PUT:
					response = restClient.put(paramMap)
					break
				case HTTPMethod.DELETE:
					response = restClient.delete(paramMap)
					break
			}

			// Adds statusMessage to the result, which the restGet and restPost maps lack.
			result = [error: !(response.statusCode == 200), statusCode: response.statusCode, statusMessage: response.statusMessage, response: response, contentAsString: response?.contentAsString ?: '']
		}
		catch(RESTClientException e)
		{
			// The status message falls back to the exception message when the reply carries none,
			// and the method goes on to return this map.
			result = [error: true, statusCode: e?.response?.statusCode, statusMessage: e?.response?.statusMessage ?: e.getMessage(), response: e?.response, contentAsString: '']
			e.printStackTrace()
		}
		catch(Exception e)
		{
			// statusCode 0 marks a failure where no HTTP reply was obtained, such as a connection
			// error.
			result = [error: true, statusCode: 0, statusMessage: e?.getMessage(), response: null, contentAsString: '']
			e.printStackTrace()
		}

		return result
	}

	//----------------------------------------------------------------------------------------------------
	public static Map rest(String server, String path, HTTPMethod httpMethod, Map queryDataMap, Proxy proxy)
	{
		// Uses empty header and credential maps so that only the proxy is set.
		return rest(server, path, httpMethod, queryDataMap, [:], [:], proxy)
	}

	//----------------------------------------------------------------------------------------------------
	public static Map rest(String server, String path, HTTPMethod httpMethod, Map queryDataMap, Map headerMap, Proxy proxy)
	{
		// Leaves credentials empty while passing headers and a proxy.
		return rest(server, path, httpMethod, queryDataMap, headerMap, [:], proxy)
	}

	//----------------------------------------------------------------------------------------------------
	public static Map rest(String server, String path, HTTPMethod httpMethod, Map queryDataMap, Map headerMap, Map authorizationMap, Map clientConfigurationMap)
	{
		// Passes null for the proxy so that client settings apply without one.
		return rest(server, path, httpMethod, queryDataMap, headerMap, authorizationMap, null, clientConfigurationMap)
	}

	//----------------------------------------------------------------------------------------------------
	public static Map rest(String server, String path, HTTPMethod httpMethod, Map headerMap, Closure dataClosure, Map authorizationMap = [:], Proxy proxy = null, Map clientConfigurationMap = [:])
	{
		// Works like the query form of rest but takes the body from dataClosure and adds no query
		// entry.
		Map result = [:]
		Response response = null
		try
		{
			def restClient = new RESTClient(server)
			if (authorizationMap.httpBasicAuthorization)
				restClient.authorization = authorizationMap.httpBasicAuthorization

			if (authorizationMap.username && authorizationMap.password)
				restClient.authorization = new HTTPBasicAuthorization(authorizationMap.username, authorizationMap.password)

			// HTTP 'options' and 'settings' for get(), post(), put(), delete()
			// Query parameters: [path: 'search', query: [q:'group:org.grails']]
			// Headers: [headers:[Accept:'text/xml', 'X-My-Header':'My-Value']]
			Map paramMap = [path: path]
			if ((headerMap?.size() ?: 0) > 0)
				paramMap['headers'] = headerMap

			if (proxy)
				paramMap['proxy'] = proxy

			paramMap << clientConfigurationMap

			// dataClosure is passed with every method, including GET and DELETE, and an unmatched
			// method again ends in the statusCode 0 result.
			switch(httpMethod)
			{
				case HTTPMethod.GET:
					response = restClient.get(paramMap, dataClosure)
					break
				case HTTPMethod.POST:
					response = restClient.post(paramMap, dataClosure)
					break
				case HTTPMethod.PUT:
					response = restClient.put(paramMap, dataClosure)
					break
				case HTTPMethod.DELETE:
					response = restClient.delete(paramMap, dataClosure)
					break
			}

			// Status 200 alone counts as success, and a missing body becomes an empty string.
			result = [error: !(response.statusCode == 200), statusCode: response.statusCode, statusMessage: response.statusMessage, response: response, contentAsString: response?.contentAsString ?: '']
		}
		catch(RESTClientException e)
		{
			// HTTP errors are turned into a result map instead of being rethrown, so callers must
			// check the error key.
			result = [error: true, statusCode: e.response?.statusCode, statusMessage: e.response?.statusMessage ?: e.getMessage(), response: e?.response, contentAsString: '']
			e.printStackTrace()
		}
		catch(Exception e)
		{
			// Any other failure yields statusCode 0 with the exception message.
			result = [error: true, statusCode: 0, statusMessage: e.getMessage(), response: null, contentAsString: '']
			e.printStackTrace()
		}

		return result
	}

	//----------------------------------------------------------------------------------------------------
	public static Map rest(String server, String path, HTTPMethod httpMethod, Map headerMap, Closure dataClosure, Proxy proxy)
	{
		// Passes empty credentials so that the proxy reaches its own parameter.
		return rest(server, path, httpMethod, headerMap, dataClosure, [:], proxy)
	}

	//----------------------------------------------------------------------------------------------------
	public static Map rest(String server, String path, HTTPMethod httpMethod, Map headerMap, Closure dataClosure, Map authorizationMap, Map clientConfigurationMap)
	{
		// Passes null for the proxy and forwards credentials and client settings.
		return rest(server, path, httpMethod, headerMap, dataClosure, authorizationMap, null, clientConfigurationMap)
	}
}
