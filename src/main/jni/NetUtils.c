/*
 * libNetUtils: 电视端与手机手柄之间的网络库（com.lorletec.tv.sdk.core.NetUtils 的 native 方法）
 *
 * TCP 服务端：每行一条消息（UTF-8，以 \n 结尾），字段之间用 TAB 分隔，协议见 README。
 * UDP 广播：每秒向 x.y.z.255:20200 发送一次 ANNOUNCE，手机据此找到电视。
 * 所有 ICoreEvent 回调都在库自己的线程中进行（线程已 attach 到 JVM）。
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define UDP_PORT 20200
#define INFO_COUNT 8

struct conn {
	int fd; /* -1: 空闲 */
	char addr[INET_ADDRSTRLEN];
	char *token; /* LOGIN 之后的 token */
	pthread_mutex_t wlock; /* 写锁 */
};

enum { ON_CONNECT, ON_LOGIN, ON_LOGOUT, ON_HOST_BOXES, ON_POST_DATA, ON_INPUT_RESULT, ON_PAY_RESULT, ON_ERROR, CB_COUNT };

static const char *cb_methods[CB_COUNT][2] = {
	{ "onConnect", "(Ljava/lang/String;I)V" },
	{ "onLogin", "(Ljava/lang/String;Ljava/lang/String;)V" },
	{ "onLogout", "(Ljava/lang/String;)V" },
	{ "onHostBoxes", "(Ljava/lang/String;)V" },
	{ "onPostData", "(Ljava/lang/String;)V" },
	{ "onInputResult", "(Ljava/lang/String;Ljava/lang/String;)V" },
	{ "onPayResult", "(Ljava/lang/String;Ljava/lang/String;IIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)V" },
	{ "onError", "(Ljava/lang/String;)V" },
};

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER; /* 保护以下全部状态 */
static pthread_cond_t g_readers_cond = PTHREAD_COND_INITIALIZER;
static pthread_cond_t g_udp_cond = PTHREAD_COND_INITIALIZER;

static JavaVM *g_vm;
static jobject g_listener;
static jmethodID g_mids[CB_COUNT];
static jclass g_string_class;
static jmethodID g_string_init, g_string_bytes;
static jobject g_utf8;

static char *g_info[INFO_COUNT];
static char g_ip[INET_ADDRSTRLEN];
static int g_srv_fd = -1, g_port, g_stopping, g_readers, g_conn_count;
static struct conn *g_conns;
static pthread_t g_accept_thread;
static int g_udp_on;
static pthread_t g_udp_thread;

/* UTF-8 C 字符串 -> java.lang.String */
static jstring jstr(JNIEnv *env, const char *s) {
	jsize n = (jsize) strlen(s);
	jbyteArray b = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) s);
	return (*env)->NewObject(env, g_string_class, g_string_init, b, g_utf8);
}

/* java.lang.String -> UTF-8 C 字符串（malloc，null 视为空串） */
static char *cstr(JNIEnv *env, jstring s) {
	if (s == NULL) return strdup("");
	jbyteArray b = (*env)->CallObjectMethod(env, s, g_string_bytes, g_utf8);
	if ((*env)->ExceptionCheck(env)) return strdup("");
	jsize n = (*env)->GetArrayLength(env, b);
	char *r = malloc(n + 1);
	(*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *) r);
	r[n] = 0;
	(*env)->DeleteLocalRef(env, b);
	return r;
}

/* "tag\tf1\t...\tfn\n"（malloc） */
static char *join(const char *tag, int n, const char **f) {
	size_t len = strlen(tag) + 2;
	for (int i = 0; i < n; i++) len += strlen(f[i] ? f[i] : "") + 1;
	char *s = malloc(len), *p = s + sprintf(s, "%s", tag);
	for (int i = 0; i < n; i++) p += sprintf(p, "\t%s", f[i] ? f[i] : "");
	strcpy(p, "\n");
	return s;
}

static int send_all(int fd, const char *s) {
	size_t n = strlen(s);
	while (n > 0) {
		ssize_t w = send(fd, s, n, MSG_NOSIGNAL);
		if (w < 0 && errno == EINTR) continue;
		if (w <= 0) return 0;
		s += w;
		n -= w;
	}
	return 1;
}

/* 发给以 token 登录的手机：1 已发送，0 没有该手机或发送失败 */
static int send_to(JNIEnv *env, jstring token, const char *tag, int n, const char **f) {
	char *t = cstr(env, token), *line = join(tag, n, f);
	struct conn *c = NULL;
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < g_conn_count && c == NULL; i++)
		if (g_conns[i].fd >= 0 && g_conns[i].token && strcmp(g_conns[i].token, t) == 0) c = &g_conns[i];
	if (c) pthread_mutex_lock(&c->wlock);
	pthread_mutex_unlock(&g_lock);
	int r = 0;
	if (c) {
		r = send_all(c->fd, line);
		pthread_mutex_unlock(&c->wlock);
	}
	free(t);
	free(line);
	return r;
}

static void callback(JNIEnv *env, int which, ...) {
	pthread_mutex_lock(&g_lock);
	jobject l = g_listener ? (*env)->NewLocalRef(env, g_listener) : NULL;
	jmethodID mid = g_mids[which];
	pthread_mutex_unlock(&g_lock);
	if (l == NULL) return;
	va_list ap;
	va_start(ap, which);
	(*env)->CallVoidMethodV(env, l, mid, ap);
	va_end(ap);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, l);
}

/* 按 TAB 切成 max 个字段，最后一个字段取剩余部分；缺少的字段为空串 */
static void split(char *line, char **f, int max) {
	for (int i = 0; i < max; i++) f[i] = "";
	for (int i = 0; i < max && line; i++) {
		f[i] = line;
		line = i + 1 < max ? strchr(line, '\t') : NULL;
		if (line) *line++ = 0;
	}
}

static void handle_line(JNIEnv *env, struct conn *c, char *line) {
	char *f[11];
	split(line, f, 2);
	const char *cmd = f[0];
	(*env)->PushLocalFrame(env, 16);
	if (strcmp(cmd, "LOGIN") == 0) {
		split(f[1], f, 2);
		pthread_mutex_lock(&g_lock);
		free(c->token);
		c->token = strdup(f[0]);
		pthread_mutex_unlock(&g_lock);
		callback(env, ON_LOGIN, jstr(env, f[0]), jstr(env, f[1]));
	} else if (strcmp(cmd, "LOGOUT") == 0) {
		pthread_mutex_lock(&g_lock);
		free(c->token);
		c->token = NULL;
		pthread_mutex_unlock(&g_lock);
		callback(env, ON_LOGOUT, jstr(env, f[1]));
	} else if (strcmp(cmd, "EVENT") == 0) {
		callback(env, ON_HOST_BOXES, jstr(env, f[1]));
	} else if (strcmp(cmd, "POST") == 0) {
		callback(env, ON_POST_DATA, jstr(env, f[1]));
	} else if (strcmp(cmd, "INPUT") == 0) {
		split(f[1], f, 2);
		callback(env, ON_INPUT_RESULT, jstr(env, f[0]), jstr(env, f[1]));
	} else if (strcmp(cmd, "PAY") == 0) {
		split(f[1], f, 10);
		callback(env, ON_PAY_RESULT, jstr(env, f[0]), jstr(env, f[1]), atoi(f[2]), atoi(f[3]), atoi(f[4]),
				jstr(env, f[5]), jstr(env, f[6]), jstr(env, f[7]), atoi(f[8]), jstr(env, f[9]));
	} else if (strcmp(cmd, "ERROR") == 0) {
		callback(env, ON_ERROR, jstr(env, f[1]));
	}
	(*env)->PopLocalFrame(env, NULL);
}

/* 每个手机一个线程：读行、回调；手机断开时回调 onConnect(addr, 0)（stopServer 时不回调） */
static void *reader_loop(void *arg) {
	struct conn *c = arg;
	JNIEnv *env;
	JavaVMAttachArgs args = { JNI_VERSION_1_6, "NetUtils-phone", NULL };
	(*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, &args);
	char addr[INET_ADDRSTRLEN];
	strcpy(addr, c->addr);

	(*env)->PushLocalFrame(env, 4);
	callback(env, ON_CONNECT, jstr(env, addr), 1);
	(*env)->PopLocalFrame(env, NULL);
	pthread_mutex_lock(&g_lock);
	char *info = join("INFO", INFO_COUNT, (const char **) g_info);
	pthread_mutex_lock(&c->wlock);
	pthread_mutex_unlock(&g_lock);
	send_all(c->fd, info);
	pthread_mutex_unlock(&c->wlock);
	free(info);

	size_t cap = 4096, len = 0;
	char *buf = malloc(cap);
	for (;;) {
		if (len == cap) buf = realloc(buf, cap *= 2);
		ssize_t r = recv(c->fd, buf + len, cap - len, 0);
		if (r < 0 && errno == EINTR) continue;
		if (r <= 0) break;
		len += r;
		char *start = buf, *nl;
		while ((nl = memchr(start, '\n', buf + len - start)) != NULL) {
			*nl = 0;
			if (nl > start && nl[-1] == '\r') nl[-1] = 0;
			handle_line(env, c, start);
			start = nl + 1;
		}
		len -= start - buf;
		memmove(buf, start, len);
	}
	free(buf);

	shutdown(c->fd, SHUT_RDWR); /* 让正在阻塞的发送立即返回 */
	pthread_mutex_lock(&g_lock);
	pthread_mutex_lock(&c->wlock);
	close(c->fd);
	c->fd = -1;
	free(c->token);
	c->token = NULL;
	pthread_mutex_unlock(&c->wlock);
	int notify = !g_stopping;
	pthread_mutex_unlock(&g_lock);
	if (notify) {
		(*env)->PushLocalFrame(env, 4);
		callback(env, ON_CONNECT, jstr(env, addr), 0);
		(*env)->PopLocalFrame(env, NULL);
	}
	(*g_vm)->DetachCurrentThread(g_vm);

	pthread_mutex_lock(&g_lock);
	g_readers--;
	pthread_cond_signal(&g_readers_cond);
	pthread_mutex_unlock(&g_lock);
	return NULL;
}

static void *accept_loop(void *arg) {
	for (;;) {
		struct sockaddr_in peer;
		socklen_t plen = sizeof peer;
		int fd = accept(g_srv_fd, (struct sockaddr *) &peer, &plen);
		pthread_mutex_lock(&g_lock);
		if (g_stopping) {
			if (fd >= 0) close(fd);
			pthread_mutex_unlock(&g_lock);
			return NULL;
		}
		if (fd < 0) {
			pthread_mutex_unlock(&g_lock);
			if (errno == EINTR || errno == ECONNABORTED) continue;
			return NULL;
		}
		struct conn *c = NULL;
		for (int i = 0; i < g_conn_count && c == NULL; i++)
			if (g_conns[i].fd < 0) c = &g_conns[i];
		if (c == NULL) {
			close(fd); /* 已达到 connectCount */
		} else {
			pthread_t t;
			c->fd = fd;
			inet_ntop(AF_INET, &peer.sin_addr, c->addr, sizeof c->addr);
			g_readers++;
			pthread_create(&t, NULL, reader_loop, c);
			pthread_detach(t);
		}
		pthread_mutex_unlock(&g_lock);
	}
}

/* 开启期间每秒广播一次 ANNOUNCE（服务未开启时不发） */
static void *udp_loop(void *arg) {
	int s = socket(AF_INET, SOCK_DGRAM, 0), on = 1;
	setsockopt(s, SOL_SOCKET, SO_BROADCAST, &on, sizeof on);
	pthread_mutex_lock(&g_lock);
	while (g_udp_on) {
		if (g_srv_fd >= 0) {
			char port[16];
			const char *f[INFO_COUNT + 2] = { g_ip, port };
			snprintf(port, sizeof port, "%d", g_port);
			memcpy(f + 2, g_info, sizeof g_info);
			char *line = join("ANNOUNCE", INFO_COUNT + 2, f);
			struct sockaddr_in to = { .sin_family = AF_INET, .sin_port = htons(UDP_PORT) };
			inet_pton(AF_INET, g_ip, &to.sin_addr);
			to.sin_addr.s_addr |= htonl(0xff);
			sendto(s, line, strlen(line), 0, (struct sockaddr *) &to, sizeof to);
			free(line);
		}
		struct timespec ts;
		clock_gettime(CLOCK_REALTIME, &ts);
		ts.tv_sec += 1;
		pthread_cond_timedwait(&g_udp_cond, &g_lock, &ts);
	}
	pthread_mutex_unlock(&g_lock);
	close(s);
	return NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	JNIEnv *env;
	g_vm = vm;
	(*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	g_string_class = (*env)->NewGlobalRef(env, cls);
	g_string_init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	g_string_bytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
	g_utf8 = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, "UTF-8"));
	return JNI_VERSION_1_6;
}

JNIEXPORT jint JNICALL Java_com_lorletec_tv_sdk_core_NetUtils_registerEventListener(JNIEnv *env, jclass clazz, jobject listener) {
	/* 方法 ID 在调用者的 Java 线程里取（库的线程找不到应用的类） */
	jclass cls = (*env)->GetObjectClass(env, listener);
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < CB_COUNT; i++)
		g_mids[i] = (*env)->GetMethodID(env, cls, cb_methods[i][0], cb_methods[i][1]);
	if (g_listener) (*env)->DeleteGlobalRef(env, g_listener);
	g_listener = (*env)->NewGlobalRef(env, listener);
	pthread_mutex_unlock(&g_lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_lorletec_tv_sdk_core_NetUtils_stopServer(JNIEnv *env, jclass clazz) {
	pthread_mutex_lock(&g_lock);
	if (g_srv_fd < 0) {
		pthread_mutex_unlock(&g_lock);
		return 0;
	}
	g_stopping = 1;
	shutdown(g_srv_fd, SHUT_RDWR);
	for (int i = 0; i < g_conn_count; i++)
		if (g_conns[i].fd >= 0) shutdown(g_conns[i].fd, SHUT_RDWR);
	pthread_mutex_unlock(&g_lock);
	pthread_join(g_accept_thread, NULL);

	pthread_mutex_lock(&g_lock);
	while (g_readers > 0)
		pthread_cond_wait(&g_readers_cond, &g_lock);
	close(g_srv_fd);
	g_srv_fd = -1;
	for (int i = 0; i < g_conn_count; i++)
		pthread_mutex_destroy(&g_conns[i].wlock);
	free(g_conns);
	g_conns = NULL;
	g_conn_count = 0;
	g_port = 0;
	g_stopping = 0;
	pthread_mutex_unlock(&g_lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_lorletec_tv_sdk_core_NetUtils_startServer(JNIEnv *env, jclass clazz, jstring ip, jint connectCount) {
	Java_com_lorletec_tv_sdk_core_NetUtils_stopServer(env, clazz);
	char *sip = cstr(env, ip);
	struct sockaddr_in a = { .sin_family = AF_INET, .sin_port = 0 };
	socklen_t alen = sizeof a;
	int ok = strlen(sip) < sizeof g_ip && inet_pton(AF_INET, sip, &a.sin_addr) == 1 && connectCount > 0;
	int fd = ok ? socket(AF_INET, SOCK_STREAM, 0) : -1;
	if (fd < 0 || bind(fd, (struct sockaddr *) &a, sizeof a) < 0 || listen(fd, 8) < 0
			|| getsockname(fd, (struct sockaddr *) &a, &alen) < 0) {
		if (fd >= 0) close(fd);
		free(sip);
		return -1;
	}
	pthread_mutex_lock(&g_lock);
	strcpy(g_ip, sip);
	g_srv_fd = fd;
	g_port = ntohs(a.sin_port);
	g_conn_count = connectCount;
	g_conns = calloc(connectCount, sizeof *g_conns);
	for (int i = 0; i < connectCount; i++) {
		g_conns[i].fd = -1;
		pthread_mutex_init(&g_conns[i].wlock, NULL);
	}
	pthread_create(&g_accept_thread, NULL, accept_loop, NULL);
	int port = g_port;
	pthread_mutex_unlock(&g_lock);
	free(sip);
	return port;
}

JNIEXPORT jint JNICALL Java_com_lorletec_tv_sdk_core_NetUtils_startUdp(JNIEnv *env, jclass clazz) {
	pthread_mutex_lock(&g_lock);
	if (!g_udp_on) {
		g_udp_on = 1;
		pthread_create(&g_udp_thread, NULL, udp_loop, NULL);
	}
	pthread_mutex_unlock(&g_lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_lorletec_tv_sdk_core_NetUtils_stopUdp(JNIEnv *env, jclass clazz) {
	pthread_mutex_lock(&g_lock);
	int on = g_udp_on;
	g_udp_on = 0;
	pthread_cond_signal(&g_udp_cond);
	pthread_mutex_unlock(&g_lock);
	if (on) pthread_join(g_udp_thread, NULL);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_lorletec_tv_sdk_core_NetUtils_setServerInfo(JNIEnv *env, jclass clazz,
		jstring imei, jstring appkey, jstring brand, jstring model, jstring version,
		jstring totalmemory, jstring availablememory, jstring resolution) {
	jstring v[INFO_COUNT] = { imei, appkey, brand, model, version, totalmemory, availablememory, resolution };
	char *s[INFO_COUNT];
	for (int i = 0; i < INFO_COUNT; i++)
		s[i] = cstr(env, v[i]);
	pthread_mutex_lock(&g_lock);
	for (int i = 0; i < INFO_COUNT; i++) {
		free(g_info[i]);
		g_info[i] = s[i];
	}
	pthread_mutex_unlock(&g_lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_lorletec_tv_sdk_core_NetUtils_postData(JNIEnv *env, jclass clazz, jstring token, jstring data) {
	char *d = cstr(env, data);
	const char *f[] = { d };
	int r = send_to(env, token, "DATA", 1, f);
	free(d);
	return r;
}

JNIEXPORT jboolean JNICALL Java_com_lorletec_tv_sdk_core_NetUtils_sendRequestInput(JNIEnv *env, jclass clazz, jstring token,
		jstring data, jstring defaultContent, jint type, jint maxLen, jboolean canBr) {
	char *d = cstr(env, data), *dc = cstr(env, defaultContent), t[16], m[16];
	snprintf(t, sizeof t, "%d", type);
	snprintf(m, sizeof m, "%d", maxLen);
	const char *f[] = { d, dc, t, m, canBr ? "1" : "0" };
	int r = send_to(env, token, "REQUEST_INPUT", 5, f);
	free(d);
	free(dc);
	return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_lorletec_tv_sdk_core_NetUtils_operateType(JNIEnv *env, jclass clazz, jstring token, jint type) {
	char t[16];
	snprintf(t, sizeof t, "%d", type);
	const char *f[] = { t };
	return send_to(env, token, "OPERATE", 1, f);
}
