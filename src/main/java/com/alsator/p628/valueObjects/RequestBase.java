/*
 * Common parent type for the app's requests; it adds nothing to FTRequest.
 */
package com.alsator.p628.valueObjects;

import jalredor.FTRequest;

public class RequestBase extends FTRequest
{
}
