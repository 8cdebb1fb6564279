package com.peldatec.installer.custom.install4j;

import com.peldatec.util.ServerProperties;
import com.peldatec.util.Util;
import com.fbi.util.PropertyConst;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;

public class InstallerSetupEveProperties implements InstallAction {

	public void init(Context context) {

	}

	public boolean install(InstallerContext context) throws UserCanceledException {
		String installPath = context.getInstallationDirectory().getAbsolutePath();
		String evePropertiesPath = installPath + File.separator + "server" +  File.separator + "bin" + File.separator + "eve.properties";
		ServerProperties.setServerPropertiesPath(evePropertiesPath);
		ServerProperties.setProperty(PropertyConst.INSTALLATION_DATE, System.currentTimeMillis()+"");
		Boolean broadcast = ServerProperties.getPropertyBoolean(PropertyConst.BROADCAST);
		ServerProperties.setProperty(PropertyConst.BROADCAST, broadcast.toString());
		String timeout = ServerProperties.getProperty(PropertyConst.TIMEOUT);
		ServerProperties.setProperty(PropertyConst.TIMEOUT, timeout);
		ServerProperties.setProperty(PropertyConst.REGISTER_NAME, context.getVariable("registerName"));
		ServerProperties.setProperty(PropertyConst.LICENSE_KEY, context.getVariable("licenseKey"));

		String country = context.getCompilerVariable("country");
		if (!Util.isEmpty(country) && !"US".equalsIgnoreCase(country)) {
			ServerProperties.setProperty(PropertyConst.DB_COUNTRY, country);
			if ("AU".equalsIgnoreCase(country)) {
				ServerProperties.setProperty(PropertyConst.UPLOAD_PROPERTIES, "https://downloads.example/files/upload.properties");
			}
		}

		ServerProperties.saveProperties();
		return true;
	}

	@Override
	public boolean isRollbackSupported() {
		return false;
	}

	@Override
	public void rollback(InstallerContext installerContext) {

	}
}
