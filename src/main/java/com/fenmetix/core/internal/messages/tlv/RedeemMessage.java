/*
 * Models a TLV list tagged REDEEM_MESSAGE that holds a nested, ordered list of transaction tokens,
 * the client nonce and a one-byte redemption status. The status is written from
 * RedemptionStatus.getValue and read back by using that byte as an index into
 * RedemptionStatus.values().
 */
package com.fenmetix.core.internal.messages.tlv;

import com.fenmetix.core.internal.logic.RedemptionStatus;
import com.fenmetix.core.internal.parser.tlv.annotations.Convert;
import com.fenmetix.core.internal.parser.tlv.annotations.Tlv;
import com.fenmetix.core.internal.parser.tlv.annotations.TlvList;
import com.fenmetix.core.internal.token.SignedToken;
import com.fenmetix.core.internal.token.TokenTlvConverter;
import com.fenmetix.core.internal.token.TransactionToken;
import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.internal.utils.ByteSlice;

import java.nio.ByteBuffer;
import java.util.List;

@TlvList(TlvTypes.REDEEM_MESSAGE)
public class RedeemMessage {
	
	/**
	 * A nested list tagged TRANSACTION_LIST in which each entry is tagged TRANSACTION_TOKEN and
	 * converted to a TransactionToken. The ordering uses SignedToken.SignedTokenComparator.
	 */
	@Convert(converter = TokenTlvConverter.class, targetType = TransactionToken.class)
	@TlvList(type = TlvTypes.TRANSACTION_LIST, genericEntry = @Tlv(TlvTypes.TRANSACTION_TOKEN), order = SignedToken.SignedTokenComparator.class)
	private List<TransactionToken> transactionList;
	
	@Tlv(TlvTypes.CLIENT_NONCE)
	private ByteArray clientNonce;
	
	@Tlv(TlvTypes.REDEMPTION_STATUS)
	private ByteArray redemptionStatus;

	public List<TransactionToken> getTransactionList() {
		return transactionList;
	}

	public void setTransactionList(List<TransactionToken> transactionList) {
		this.transactionList = transactionList;
	}

	public ByteArray getClientNonce() {
		return clientNonce;
	}

	public void setClientNonce(ByteArray clientNonce) {
		this.clientNonce = clientNonce;
	}

	public RedemptionStatus getRedemptionStatus() {
		// The first byte is treated as the enum index. A round trip only works while each
		// constant's getValue equals its position, and a value with no matching constant throws
		// ArrayIndexOutOfBoundsException.
		return RedemptionStatus.values()[redemptionStatus.getByte(0)];
	}

	public void setRedemptionStatus(RedemptionStatus redemptionStatus) {
		// Stores exactly one byte, the status's getValue.
		this.redemptionStatus = ByteSlice.of(ByteBuffer.allocate(1).put(redemptionStatus.getValue()).array());
	}
	
}
