package com.velbedex.android.disqro;

interface IDownloadService {
	void updateDB(boolean ext);
	void updateDBbyCode(int icode, boolean ext);
	void updateDBbyURI(String uriStr, boolean ext);
	void updateTimer();
	int updateCounter();
}
