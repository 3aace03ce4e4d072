/*
 * Response type for add-order; adds nothing to ResponseDataParam.
 */
package com.zenrotro.api;

public class ResponseTaobaoAddOrder extends ResponseDataParam {
}
