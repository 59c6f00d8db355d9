/*
 * Defines a REST-level exception that passes its message, an optional cause and the HTTP request
 * and response to HTTPClientException, adding no state of its own.
 */
package jalberix.rest

import wslite.http.HTTPClientException
import wslite.http.HTTPRequest
import wslite.http.HTTPResponse

/**
 * REST client exception carrying the HTTP request and response.
 */
class RESTClientException extends HTTPClientException {

    RESTClientException(String message, HTTPRequest httpRequest, HTTPResponse httpResponse) {
        super(message, httpRequest, httpResponse)
    }

    /**
     * This form also keeps the underlying Throwable as the cause.
     */
    RESTClientException(String message, Throwable cause, HTTPRequest httpRequest, HTTPResponse httpResponse) {
        super(message, cause, httpRequest, httpResponse)
    }
}
