/*
 * Turns a four-character result code string into a fixed Korean message to show the user. Each
 * instance holds its own copy of the message fields, and getErrMessage only reads them, so one
 * instance can be reused for any number of lookups. Codes fall into the 08xx group, the exception
 * codes 9998 and 9999, and the timeout code 9991.
 */
package com.ixvanex.android.payment.http;

public class ErrorMessage {
	 
	/**
	 * Code "0000" yields an empty message, the same result as an unknown code, so callers cannot
	 * tell the two apart from the text alone.
	 */
	private String ERR_0000 = "";
	private String ERR_0801 = "사용 정지된 가맹점입니다.";
	private String ERR_0802 = "사용 정지된 가맹점입니다.";
	private String ERR_0803 = "ID또는 비밀번호를 잘못 입력하셨습니다.";
	private String ERR_0804 = "로그인이 제한 되셨습니다.";
	private String ERR_0805 = "사용 제한된 IP.[Code:-2/]";
	private String ERR_0806 = "40회이상로그인실패[Code:-3]";
	private String ERR_0807 = "컬쳐랜드 로그인 실패[Code:-4/]";
	private String ERR_0808 = "컬쳐랜드 로그인 실패[Code:-5/]";
	private String ERR_0809 = "상품권 사용처가 아닙니다. 문의";
	private String ERR_0811 = "안심금고에 컬쳐캐쉬가 보관되어 있습니다.";
	private String ERR_0812 = "컬쳐랜드 로그인 실패[Code:-6/]";
	private String ERR_0813 = "지정IP 아님. 컬쳐랜드에서 IP 확인하세요.";
	/**
	 * Several codes share this placeholder text, so different codes can return identical messages.
	 */
	private String ERR_0814 = "추후사용예정";
	private String ERR_0815 = "컬쳐랜드 간편회원 사용불가 가맹점, 컬 쳐랜드 홈페이지에서 일반회원(본인인증) 전환 후 결제 가능합니다.";
	private String ERR_0816 = "추후사용예정";
	private String ERR_0817 = "추후사용예정";
	private String ERR_0818 = "추후사용예정";
	private String ERR_0819 = "추후사용예정";
	private String ERR_0820 = "추후사용예정";
	private String ERR_0851 = "컬쳐랜드 아이디로 로그인후 사용하세요";
	private String ERR_0861 = "회원정보 없음";
	private String ERR_0862 = "결제 인증번호가 없습니다.";
	private String ERR_0863 = "인증수단검색중에러";
	private String ERR_0892 = "로그인시 Com 오류";
	private String ERR_0821 ="추후사용예정";
	private String ERR_0822 ="추후사용예정";
	private String ERR_0823 ="추후사용예정";
	private String ERR_0824 ="추후사용예정";
	private String ERR_0825 ="추후사용예정";
	private String ERR_0826 ="추후사용예정";
	private String ERR_0827 ="추후사용예정";
	private String ERR_0828 ="추후사용예정";
	private String ERR_0829 ="추후사용예정";
	private String ERR_0870 ="안심금고 보관 해지 후 다시 이용하세요.";
	
	/**
	 * Returned for code "9991", which the lookup groups as the timeout case.
	 */
	private String ERR_9991 ="TIME OUT";
	private String ERR_9998 ="비정상적 종료";
	private String ERR_9999 ="사용자 종료";
	
    /**
     * 에러메세지
     * */
	public String getErrMessage(String code){
		
		// The default for any code not matched below, including null.
		String errMessage = "";
				
		// The literal is on the left of equals, so a null code just fails every test instead of
		// throwing. Matching is exact: "801" or " 0801" match nothing. Every code is distinct, so
		// the order of the branches does not change the result.
		if("0000".equals(code) ) {errMessage=ERR_0000;}
		else if("0801".equals(code) ) {errMessage=ERR_0801;}
		else if("0802".equals(code) ) {errMessage=ERR_0802;}
		else if("0803".equals(code) ) {errMessage=ERR_0803;}
		else if("0804".equals(code) ) {errMessage=ERR_0804;}
		else if("0805".equals(code) ) {errMessage=ERR_0805;}
		else if("0806".equals(code) ) {errMessage=ERR_0806;}
		else if("0807".equals(code) ) {errMessage=ERR_0807;}
		else if("0808".equals(code) ) {errMessage=ERR_0808;}
		else if("0809".equals(code) ) {errMessage=ERR_0809;}
		else if("0811".equals(code) ) {errMessage=ERR_0811;}
		else if("0812".equals(code) ) {errMessage=ERR_0812;}
		else if("0813".equals(code) ) {errMessage=ERR_0813;}
		else if("0814".equals(code) ) {errMessage=ERR_0814;}
		else if("0815".equals(code) ) {errMessage=ERR_0815;}
		else if("0816".equals(code) ) {errMessage=ERR_0816;}
		else if("0817".equals(code) ) {errMessage=ERR_0817;}
		else if("0818".equals(code) ) {errMessage=ERR_0818;}
		else if("0819".equals(code) ) {errMessage=ERR_0819;}
		else if("0820".equals(code) ) {errMessage=ERR_0820;}
		else if("0851".equals(code) ) {errMessage=ERR_0851;}
		else if("0861".equals(code) ) {errMessage=ERR_0861;}
		else if("0862".equals(code) ) {errMessage=ERR_0862;}
		else if("0863".equals(code) ) {errMessage=ERR_0863;}
		else if("0892".equals(code) ) {errMessage=ERR_0892;}
		else if("0821".equals(code) ) {errMessage=ERR_0821;}
		else if("0822".equals(code) ) {errMessage=ERR_0822;}
		else if("0823".equals(code) ) {errMessage=ERR_0823;}
		else if("0824".equals(code) ) {errMessage=ERR_0824;}
		else if("0825".equals(code) ) {errMessage=ERR_0825;}   
		else if("0826".equals(code) ) {errMessage=ERR_0826;} 
		else if("0827".equals(code) ) {errMessage=ERR_0827;} 
		else if("0828".equals(code) ) {errMessage=ERR_0828;}	
		else if("0829".equals(code) ) {errMessage=ERR_0829;}
		else if("0870".equals(code) ) {errMessage=ERR_0870;}
		// 예외 처리 에러 메세지
		else if("9998".equals(code) ) {errMessage=ERR_9998;}
		else if("9999".equals(code) ) {errMessage=ERR_9999;}
		// TIMEOUT 에러 메세지
		else if("9991".equals(code) ) {errMessage=ERR_9991;}
        
		// Never returns null.
		return errMessage;
	}
}
