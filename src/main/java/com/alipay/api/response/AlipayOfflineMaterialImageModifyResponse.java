/*
 * Response type for the offline material image modify call, adding nothing beyond the inherited
 * response.
 */
package com.alipay.api.response;

import com.alipay.api.AlipayResponse;

/**
 * ALIPAY API: alipay.offline.material.image.modify response.
 */
public class AlipayOfflineMaterialImageModifyResponse extends AlipayResponse {

	private static final long serialVersionUID = 2261411633715456456L;
}
