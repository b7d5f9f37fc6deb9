/*
 * Response type for the offline material image query call, adding nothing beyond the inherited
 * response.
 */
package com.alipay.api.response;

import com.alipay.api.AlipayResponse;

/**
 * ALIPAY API: alipay.offline.material.image.query response.
 */
public class AlipayOfflineMaterialImageQueryResponse extends AlipayResponse {

	private static final long serialVersionUID = 1156526119979889994L;
}
