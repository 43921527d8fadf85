// Stand-in for the app's server, written from the app's callers: the data the stand-in starts
// with. Every "/upload/<name>" it names is served by ApiServer (a generated PNG or silent AMR,
// or the text under "files").
package stubserver;

/**
 * Holds one JSON text that Store's constructor parses once: each top-level key except "files"
 * names a table, and each row goes through Store.add, so fields left out here take that table's
 * defaults, and the ids written here are kept because they are not zero. The "files" object's
 * values become UTF-8 bytes under their names, and any other "/upload/" value with no such entry
 * gets a generated PNG or silent AMR. Rows refer to each other by id strings, such as a record's
 * studyId or a fan's customerId and fansId, so changing an id means changing its references too.
 */
final class Seed {
	static final String JSON = """
{
"customer": [
	{"id": "1", "lang": "1", "name": "teacher", "pass": "teach123", "longName": "王老师", "level": "3", "member": "21", "coin": "500", "weekBonus": "30", "totalBonus": "50", "remainBonus": "20", "sign": "一起练口才", "city": "北京", "work": "教师", "face": "1", "faceUrl": "/upload/face1.png", "headImage": "/upload/head1.png", "startTime": "2024-05-01 08:00:00", "uptime": "2024-05-01 08:00:00"},
	{"id": "2", "lang": "1", "name": "student", "pass": "study123", "longName": "小明", "level": "1", "member": "1", "coin": "20", "weekBonus": "10", "sign": "每天进步一点", "city": "上海", "work": "学生", "face": "2", "faceUrl": "/upload/face2.png", "headImage": "/upload/head2.png", "startTime": "2024-05-01 09:00:00", "uptime": "2024-05-01 09:00:00"},
	{"id": "3", "lang": "1", "name": "admin", "pass": "admin123", "longName": "审核员", "level": "2", "member": "11", "face": "3", "faceUrl": "/upload/face3.png", "uptime": "2024-05-01 07:00:00"}
],
"image": [
	{"id": "1", "url": "/upload/face1.png"}, {"id": "2", "url": "/upload/face2.png"}, {"id": "3", "url": "/upload/face3.png"}
],
"fan": [{"customerId": "1", "fansId": "2"}],
"subject": [
	{"id": "1", "lang": "1", "title": "演讲入门", "desc": "四个课时，从自我介绍到即兴演讲。", "typeId": "2", "level": "1", "lesson": "1", "author": "1", "owner": "1", "image": "/upload/subject1.png", "beginTime": "2024-05-01 10:00:00", "uptime": "2024-05-01 10:00:00"}
],
"subjectMember": [],
"study": [
	{"id": "1", "lang": "1", "subjectId": "1", "lesson": "1", "typeId": "2", "title": "第一课 自我介绍", "desc": "用一分钟介绍你自己。", "author": "1", "image": "/upload/study1.png", "beginTime": "2024-05-01 10:10:00", "uptime": "2024-05-01 10:10:00"},
	{"id": "2", "lang": "1", "subjectId": "1", "lesson": "2", "typeId": "2", "title": "第二课 讲一个故事", "desc": "讲一个你难忘的故事。", "author": "1", "image": "/upload/study2.png", "beginTime": "2024-05-01 10:20:00", "uptime": "2024-05-01 10:20:00"},
	{"id": "3", "lang": "1", "subjectId": "0", "typeId": "1", "title": "绕口令：四是四", "desc": "四是四，十是十，十四是十四，四十是四十。", "author": "2", "image": "/upload/study3.png", "beginTime": "2024-05-02 08:00:00", "uptime": "2024-05-02 08:00:00"},
	{"id": "1000", "lang": "1", "level": "0", "title": "使用帮助", "desc": "选一个课程，按住录音，上传后大家都能听到。", "author": "3", "beginTime": "2024-05-01 06:00:00", "uptime": "2024-05-01 06:00:00"},
	{"id": "1001", "lang": "1", "level": "0", "title": "课堂帮助", "desc": "点录音可以回复，长按可以推荐，点赞鼓励伙伴。", "author": "3", "beginTime": "2024-05-01 06:00:00", "uptime": "2024-05-01 06:00:00"},
	{"id": "1002", "lang": "1", "level": "0", "title": "个人中心帮助", "desc": "在这里修改头像、签名，查看关注和粉丝。", "author": "3", "beginTime": "2024-05-01 06:00:00", "uptime": "2024-05-01 06:00:00"},
	{"id": "1003", "lang": "1", "level": "0", "title": "登录帮助", "desc": "用手机号注册，登录后才能录音和发布。", "author": "3", "beginTime": "2024-05-01 06:00:00", "uptime": "2024-05-01 06:00:00"},
	{"id": "1007", "lang": "1", "level": "0", "title": "课程帮助", "desc": "成为课程会员后可以练习所有课时。", "author": "3", "beginTime": "2024-05-01 06:00:00", "uptime": "2024-05-01 06:00:00"},
	{"id": "1004", "lang": "1", "level": "0", "title": "发布帮助", "desc": "写好标题和内容，选一张图片就可以发布。", "author": "3", "beginTime": "2024-05-01 06:00:00", "uptime": "2024-05-01 06:00:00"},
	{"id": "1008", "lang": "1", "level": "0", "title": "专题帮助", "desc": "专题由多个课时组成，审核通过后大家可见。", "author": "3", "beginTime": "2024-05-01 06:00:00", "uptime": "2024-05-01 06:00:00"}
],
"record": [
	{"id": "1", "studyId": "1", "author": "1", "time": "42", "fileName": "rec1.amr", "url": "/upload/rec1.amr", "uptime": "2024-05-02 10:00:00"},
	{"id": "2", "studyId": "1", "author": "2", "time": "30", "fileName": "rec2.amr", "url": "/upload/rec2.amr", "reply": "1", "replyName": "王老师", "uptime": "2024-05-02 11:00:00"}
],
"agree": [{"recordId": "1", "customerId": "2"}],
"notice": [
	{"id": "1", "lang": "1", "title": "新课程", "message": "演讲入门第一课开放了", "type": "3", "adId": "1", "author": "1", "image": "/upload/study1.png", "uptime": "2024-05-02 12:00:00"},
	{"id": "2", "lang": "1", "title": "公益众筹", "message": "一起给山区孩子买书", "type": "1", "adId": "1", "author": "1", "image": "/upload/story1.png", "uptime": "2024-05-02 13:00:00"}
],
"show": [
	{"id": "1", "lang": "1", "position": "1", "author": "1", "type": "study", "target": "1", "title": "今日推荐：自我介绍", "image": "/upload/show1.png", "uptime": "2024-05-02 09:00:00"},
	{"id": "2", "lang": "1", "position": "2", "author": "1", "type": "subject", "target": "1", "title": "演讲入门", "image": "/upload/show2.png", "uptime": "2024-05-02 09:10:00"},
	{"id": "3", "lang": "1", "position": "0", "author": "1", "type": "member", "target": "1", "title": "王老师的电台", "image": "/upload/show3.png", "uptime": "2024-05-02 09:20:00"}
],
"story": [
	{"id": "1", "typeId": "1", "title": "给山区孩子买书", "titleImage": "/upload/story1.png", "desc": "每一本书都是一扇窗。", "currentValue": "120", "targetValue": "1000", "customerId": "1", "remainDay": "30", "address": "云南", "beginTime": "2024-05-01 12:00:00", "uptime": "2024-05-01 12:00:00"},
	{"id": "2", "typeId": "2", "title": "周末植树", "titleImage": "/upload/story2.png", "desc": "周六上午在公园集合。", "targetValue": "0", "customerId": "1", "remainDay": "5", "address": "北京", "beginTime": "2024-05-03 08:00:00", "uptime": "2024-05-01 12:30:00"}
],
"article": [
	{"id": "1", "storyId": "1", "customerId": "1", "title": "第一批图书", "content": "第一批五十本书已经寄出。", "image": "/upload/article1.png", "uptime": "2024-05-02 14:00:00"}
],
"donate": [{"id": "1", "storyId": "1", "customerId": "2", "value": "20", "desc": "加油", "uptime": "2024-05-02 15:00:00"}],
"member": [{"id": "1", "storyId": "1", "customerId": "2"}, {"id": "2", "storyId": "2", "customerId": "2"}],
"adShow": [{"id": "1", "url": "/upload/ad1.html", "orientation": "1", "value": "5"}],
"blog": [
	{"id": "1", "author": "1", "content": "今天大家的自我介绍都很精彩。", "uptime": "2024-05-02 16:00:00"},
	{"id": "2", "author": "2", "content": "第一次录音，有点紧张。", "uptime": "2024-05-02 17:00:00"}
],
"comment": [{"id": "1", "blogId": "1", "author": "2", "content": "谢谢老师", "uptime": "2024-05-02 16:30:00"}],
"update": [{"id": "1", "versionCode": "1", "versionName": "1.0", "desc": "当前版本"}],
"files": {"ad1.html": "<html><body><p>公益广告</p><script>console.log('ad adstart');setTimeout(function(){console.log('ad adfinished')},3000)</script></body></html>"}
}
""";
}
