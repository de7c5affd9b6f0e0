/*
 * Runs multipart uploads and file downloads, each with a fresh Apache DefaultHttpClient whose
 * connection manager is shut down when the call ends. The public overloads choose either a plain
 * MultipartEntity or a CustomMultiPartEntity that reports progress to a listener, and the private
 * methods do the transfer.
 */
package com.taldatec.sone.http;

import com.taldatec.sone.util.CustomMultiPartEntity;
import com.taldatec.sone.util.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * Http请求辅助类
 */
public class MultHttpHelper
{
	private final String subTAG = "HttpHelper";

	/**
	 * Reassigned at the start of each upload or download and shut down in that call's finally
	 * block.
	 */
	private HttpClient httpClient;

	/*
	 * upload(上传文档)
	 * 
	 * @params url,请求的地址(post)
	 * 
	 * @params localFile,需要上传的本地文件地址
	 * 
	 * @params param,上传所需要的附加参数
	 * 
	 * @return 请求返回的结果
	 */
	public String upload(String url, Map<String, String> localFile, Map<String, String> param)
	{
		return upload(url, localFile, param, new MultipartEntity());
	}

	public String upload(String url, Map<String, String> localFile, Map<String, String> param, CustomMultiPartEntity.ProgressListener listener)
	{
		return upload(url, localFile, param, new CustomMultiPartEntity(listener));
	}

	/**
	 * Returns the trimmed response body only on HTTP 200. Any other status, or a caught protocol
	 * or I/O error, leaves the string "0", and a 200 response with no entity returns null.
	 */
	private String upload(String url, Map<String, String> localFile, Map<String, String> param, MultipartEntity mpEntity)
	{
		httpClient = new DefaultHttpClient();
		// A 15 s read timeout and a 3 s connect timeout, the same values as the HttpURLConnection
		// path in HttpRequest.
		httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
		httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		String result = "0";
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		try
		{
			HttpPost httppost = new HttpPost(url);

			if (localFile != null && !localFile.isEmpty())
			{
				for (Iterator<Map.Entry<String, String>> it = localFile.entrySet().iterator(); it.hasNext();)
				{
					Map.Entry<String, String> entry = it.next();
					// Each localFile entry maps a form field name to a local file path, and the
					// file is sent with the multipart/form-data MIME type.
					ContentBody cbFile = new FileBody(new File(entry.getValue()), "multipart/form-data");
					mpEntity.addPart(entry.getKey(), cbFile);
				}
			}

			if (param != null && !param.isEmpty())
			{
				for (Iterator<Map.Entry<String, String>> it = param.entrySet().iterator(); it.hasNext();)
				{
					Map.Entry<String, String> entry = it.next();
					// Each param entry becomes a text part under its key and is added after all
					// the file parts.
					ContentBody cbName = new StringBody(entry.getValue());
					mpEntity.addPart(entry.getKey(), cbName);
				}
			}

			httppost.setEntity(mpEntity);

			HttpResponse response = httpClient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			String responseData = null;
			if (resEntity != null)
			{
				responseData = EntityUtils.toString(resEntity).trim();
				// The body is read and consumed before the status check, so the entity is released
				// whatever the status.
				resEntity.consumeContent();
			}

			if (response.getStatusLine().getStatusCode() == 200)
			{
				result = responseData;
			}

		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	public int download(String file, String url)
	{
		return download(file, url, new MultipartEntity());
	}
	
	public int download(String file, String url, CustomMultiPartEntity.ProgressListener listener)
	{
		return download(file, url, new CustomMultiPartEntity(listener));
	}

	/**
	 * download(下载文档)
	 * 
	 * @param file
	 *            需要下载的文件全路径名称
	 * @params url 文件的http地址
	 */
	private int download(String file, String url, MultipartEntity mpEntity)
	{
		// Returns 1 on HTTP 200 and 0 for any other status or a caught protocol or I/O error; an
		// existing file at the path is overwritten.
		LogHelper.d(subTAG, "开始下载" + url);
		LogHelper.d(subTAG, "保存到" + file);
		httpClient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		int result = 0;
		try
		{
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();

			if (200 == response.getStatusLine().getStatusCode())
			{
				// Stays -1 when there is no entity; getContentLength can also return -1 for an
				// unknown length, and that value is passed to the progress listener as is.
				long totalSize = -1;
				if (entity != null)
				{
					totalSize = entity.getContentLength();
					// write file to storage
					File storeFile = new File(file);
					FileOutputStream output = new FileOutputStream(storeFile);

					InputStream inputStream = entity.getContent();
					// Uses a 512-byte buffer, and progress is reported after every chunk with the
					// running total; for example, after two full reads the listener gets 1024 and
					// totalSize.
					byte b[] = new byte[1024 / 2];
					int transferredBytes = 0;
					int j = 0;
					while ((j = inputStream.read(b)) != -1)
					{
						output.write(b, 0, j);
						transferredBytes += j;
						
						// Only the listener overloads pass a CustomMultiPartEntity, so plain
						// downloads skip progress reporting.
						if (null != mpEntity && mpEntity instanceof CustomMultiPartEntity) 
						{
							CustomMultiPartEntity mulEntity = (CustomMultiPartEntity)mpEntity;
							mulEntity.timerListener(transferredBytes, totalSize);
						}
					}
					output.flush();
					output.close();
				}
				if (entity != null)
				{
					entity.consumeContent();
				}

				result = 1;
			}

		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
}
