/*
 * Result sink registered by ServerLicenseChecker.check. a sets state 50, while b and c set 40 and
 * 30 together with the error message.
 */
package jp.co.sellenix.androidlib.license;

final class ServerCallback implements a.b.a.a.a.m {
	final ServerLicenseChecker owner;
	
	ServerCallback(ServerLicenseChecker checker) {
		owner = checker;		
	}
	
	@Override
	public void a() {
		owner.state = 50;
	}

	@Override
	public void b() {
		// エラーメッセージ込み
		owner.state = 40;
		owner.message = owner.context.getResources().getString(ResourceIds.errorMessageId);
	}

	@Override
	public void c() {
		// エラーメッセージ込み
		owner.state = 30;
		owner.message = owner.context.getResources().getString(ResourceIds.errorMessageId);
	}	
}
