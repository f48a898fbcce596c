/*
 * Uploads a log file to the server as a multipart form and reports whether the server accepted it.
 * uploadFile wraps a path in a File and passes it to formatRequestBody. That method hashes the
 * file, builds the form and runs the call synchronously on the calling thread. It then maps the
 * response code to a debug message and deletes the local file when the server accepts it or
 * reports that it already exists.
 */
package com.telrirex.arc.logreport.common.manager;

import com.telrirex.arc.cat.Cat;
import com.telrirex.arc.logreport.common.http.HttpResponse;
import com.telrirex.arc.logreport.common.http.api.ApiUtils;
import com.telrirex.arc.logreport.common.utils.FileUtils;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * 文件上传
 */
public class FileUploadManager {

  /**
   * 上传测试日志文件
   *
   * @param deviceId 设备序列号
   * @param logType 日志类型
   * @param filePath 文件路径
   * @return 上传成功或返回码为704时返回true，其它返回码和文件上传异常返回false
   */
  public static boolean uploadFile(String deviceId, int logType, String filePath) {
    File uploadFile = new File(filePath);
    return formatRequestBody(deviceId, logType, uploadFile);
  }

  /**
   * Any exception, including a network failure inside execute, is logged and yields false; the
   * caller waits for the whole round trip before getting a result.
   */
  public static boolean formatRequestBody(String deviceId, int logType, File file) {
    boolean isSuccess = false;
    try {
      // The hash is computed before the existence check; for a missing file getMd5ByFile returns
      // an empty string and the else branch below only logs.
      String md5 = FileUtils.getMd5ByFile(file);
      if (file.exists()) {
        Cat.debug("[upload] File:" + file.getName() + " Size:" + file.length() + " md5:" + md5);
        // The md5, the logType as decimal text and the file content go as three form parts, while
        // logType is also passed separately to uploadResultFile.
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("md5", md5)
            .addFormDataPart("logType", logType + "")
            .addFormDataPart("file", file.getName(),
                RequestBody.create(MultipartBody.FORM, file))
            .build();

        Call<HttpResponse> call = ApiUtils.getTaskApi().uploadResultFile(deviceId, logType, requestBody);
        Response<HttpResponse> execute = call.execute();
        HttpResponse body = execute.body();
        Cat.debug(body.toString());
        // Code 704 is handled exactly like success: the file is deleted and true is returned.
        if (body.isSuccess() || body.getCode() == 704) {
          Cat.debug("[upload] file:" + file.getName() + " md5:" + md5 + " upload success!");
          file.delete();
          isSuccess = true;
        } else if (body.getCode() == 601) {  //601文件md5不存在
          Cat.debug("[upload] 文件md5不存在!");
        } else if (body.getCode() == 602) {    //602上传参数不正确
          Cat.debug("[upload] 上传参数不正确!");
        } else if (body.getCode() == 603) {    //603设备未注册
          Cat.debug("[upload] 设备未注册!");
        } else if (body.getCode() == 604) {  //604文件上传失败
          Cat.debug("[upload] 文件上传失败!");
        } else if (body.getCode() == 605) {   //605文件已存在
          Cat.debug("[upload] 文件已存在!");
          // The local copy is removed here too, yet the method still returns false.
          file.delete();
        } else if (body.getCode() == 606) {        //606其他错误
          Cat.debug("[upload] 其他错误!");
        } else {
          Cat.debug("[upload] 其他错误!");
        }
      } else {
        Cat.debug("[upload] zip file format error");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      Cat.debug("[upload] formatRequestBody: " + e.getMessage());
    }
    return isSuccess;
  }
}
