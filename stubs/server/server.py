#!/usr/bin/env python3
"""Stand-in for the app's backend API, which can't be had (README, "Stubs and stand-ins"); v2.py is
the backend of the app's other version, under /v2/.

Listens on 127.0.0.1 and answers the app's requests as ApiRequstCommon and RequestDataParam
send them: a form field "data" holding {"request_id", "param", "sign"}, the sign checked as
calcSign makes it. It starts from seed.json and keeps what the requests change. It also serves
the pictures (the app's own drawables) and the web pages that the replies link to.

  python3 stubs/server/server.py [port]     (port 0 or none: a free one; the first line printed
                                             is "listening on <port>")
Tests: POST /__reset with a JSON object starts again from the seed, its keys replacing the seed's;
a "down" member lists paths that answer 503 from then on (POST /__down with such a list sets them
and keeps the data); GET /__requests lists the paths answered since; GET /__sms/<phone> is the last code sent to it;
GET /__push/<push user id> takes the oldest message queued for that device, as the push service would;
POST /__pay/<order_num> is WeChat's word that an order is paid.
"""
import base64
import copy
import hashlib
import json
import os
import random
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

import v2

HERE = os.path.dirname(os.path.abspath(__file__))
DRAWABLES = os.path.join(HERE, '..', '..', 'src', 'main', 'res', 'drawable')
APP_KEY = 'APP_KEY_PLACEHOLDER'
APP_SECRET = 'APP_SECRET_PLACEHOLDER'
OK, BAD_SESSION = '0000', '8888'

lock = threading.Lock()
state = {}
routes = {}


def route(*paths):
    def add(fn):
        for p in paths:
            routes[p] = fn
        return fn
    return add


def reset(overrides=None):
    with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
        seed = json.load(f)
    for key, value in (overrides or {}).items():
        # an object merges into the seed's object of that name
        seed[key] = dict(seed[key], **value) if isinstance(value, dict) and isinstance(seed.get(key), dict) else value
    state.clear()
    state.update(copy.deepcopy(seed))
    state['activities'] = [activity(a) for a in state['activities']]
    v2.reset(state.pop('v2'))
    state['answered'] = []
    state.update(sessions={}, sms={}, uploads={}, collects={}, taobao_orders=[])


def activity(a):
    """A seed activity with every field that the app reads; products are [id, name, price,
    is_refund, is_free, user_nums (the most one user buys, 0: any)]."""
    full = {'category_id': '1', 'activity_address': '西安', 'is_member_free': '0', 'is_member_only': '0',
            'is_hot': '0', 'type': '0', 'read_count': '10', 'dummy_read_count': '5', 'buy_count': '0',
            'activity_pic': '/static/tu%d.png' % (int(a['id']) % 17 + 1),
            'small_pic': '/static/tu%d.png' % (int(a['id']) % 17 + 1), 'hot_pic': '/static/tu%d.png' % (int(a['id']) % 9 + 4)}
    full.update(a)
    full.setdefault('sign_end_time', full['begin_time'])
    full.setdefault('add_time', full['begin_time'])
    full.setdefault('exchange_time', '活动当天')
    full.setdefault('activity_detail', full['activity_name'] + '，欢迎报名。')
    full['product_list'] = [{'id': p[0], 'product_name': p[1], 'price': p[2], 'is_refund': p[3],
                             'is_free': p[4] if len(p) > 4 else '0', 'user_nums': p[5] if len(p) > 5 else '0',
                             'allow_change_number': '1', 'state': '1', 'store': '100'} for p in full.pop('products')]
    return full


def sign_of(param):
    """MD5 of the fields sorted by name, each name followed by its value, then the secret."""
    text = ''.join(k + str(v) for k, v in sorted(param.items()) if v is not None) + APP_SECRET
    return hashlib.md5(text.encode('utf-8')).hexdigest()


def page(items, p):
    num, size = int(p.get('page_num') or 0), int(p.get('page_size') or 10)
    return {'total_count': str(len(items)), 'list': items[num * size:(num + 1) * size]}


def user_of(p):
    """The user whose session key the request carries, or None."""
    uid = state['sessions'].get(p.get('sessionkey'))
    return next((u for u in state['users'] if u['user_id'] == uid), None)


def by_phone(phone):
    return next((u for u in state['users'] if u['cell_number'] == phone), None)


def send_sms(purpose, phone):
    """Makes a code and sends it, as an SMS gateway would: here, to the server's log."""
    code = '%06d' % random.randint(0, 999999)
    state['sms'][purpose, phone] = code
    print('SMS to %s: %s (%s)' % (phone, code, purpose), flush=True)
    return OK, '验证码已发送', None


def sms_ok(purpose, phone, code):
    """Checks a code; a right one can't be used again."""
    right = bool(code) and state['sms'].get((purpose, phone)) == code
    if right:
        del state['sms'][purpose, phone]
    return right


def version(v):
    return [int(x) for x in v.split('.')]


@route('user/login')
def login(p):
    user = by_phone(p.get('username'))
    if not user or user['password'] != p.get('password'):
        return '1001', '用户名或密码错误', None
    key = uuid.uuid4().hex
    state['sessions'][key] = user['user_id']
    return OK, '', {'user_id': user['user_id'], 'sessionkey': key}


@route('user/sendRegisterSms')
def register_sms(p):
    if by_phone(p['cell_number']):
        return '1002', '该手机号已注册', None
    return send_sms('register', p['cell_number'])


@route('user/register')
def register(p):
    if by_phone(p['username']):
        return '1002', '该手机号已注册', None
    if not sms_ok('register', p['username'], p.get('sms_code')):
        return '1003', '验证码错误', None
    uid = str(max(int(u['user_id']) for u in state['users']) + 1)
    state['users'].append({'user_id': uid, 'cell_number': p['username'], 'password': p['password'],
                           'nickname': '用户' + p['username'][-4:], 'sex': '3', 'school_name': '', 'head_image_url': '',
                           'vipcard_id': '0', 'vip_time_end': '0', 'scard_id': '0', 'scard_time_end': '0'})
    return OK, '', {'user_id': uid}


@route('user/sendForgetPasswordSms')
def forget_sms(p):
    if not by_phone(p['cell_number']):
        return '1004', '该手机号未注册', None
    return send_sms('password', p['cell_number'])


@route('user/resetpassword')
def reset_password(p):
    if not sms_ok('password', p['cell_number'], p.get('sms_code')):
        return '1003', '验证码错误', None
    by_phone(p['cell_number'])['password'] = p['password']
    return OK, '', None


@route('user/sendEditPhoneSms')
def phone_sms(p):
    if by_phone(p['cell_number']):
        return '1002', '该手机号已注册', None
    return send_sms('phone', p['cell_number'])


@route('user/editPhone')
def edit_phone(p):
    user = user_of(p)
    if not user:
        return BAD_SESSION, '请先登录', None
    if not sms_ok('phone', p.get('cell_number'), p.get('sms_code')):
        return '1003', '验证码错误', None
    user['cell_number'] = p['cell_number']
    return OK, '', None


@route('user/getuserinfo')
def user_info(p):
    user = user_of(p)
    if not user:
        return BAD_SESSION, '请先登录', None
    return OK, '', {k: v for k, v in user.items() if k != 'password'}


@route('user/edituserinfo')
def edit_user(p):
    user = user_of(p)
    if not user:
        return BAD_SESSION, '请先登录', None
    for key in ('nickname', 'sex', 'school_name', 'realname', 'head_image_url'):
        if p.get(key):
            user[key] = p[key]
    return OK, '', None


@route('user/uploadImg')
def upload(p):
    user = user_of(p)
    if not user:
        return BAD_SESSION, '请先登录', None
    name = '%s_%d.png' % (user['user_id'], len(state['uploads']))
    state['uploads'][name] = base64.b64decode(p['upfile'])
    user['head_image_url'] = '/upload/' + name
    return OK, '', {'head_image_url': user['head_image_url']}


def new_order(user, product_id, count, price, activity_id=None, cell_number=''):
    order = {'order_num': '%d%04d' % (int(time.time()), len(state['orders']) + 1), 'user_id': user['user_id'],
             'activity_id': activity_id, 'product_id': product_id, 'total_num': str(count), 'cell_number': cell_number,
             'total_fee': str(int(round(float(price) * 100)) * count), 'add_time': str(int(time.time())), 'paid': False}
    state['orders'].append(order)
    return order


def pay(order):
    """A paid order gets a 12-digit ticket code for each of its count."""
    order['paid'] = True
    order['code_list'] = [{'ticket_code': '%012d' % random.randint(0, 10 ** 12 - 1), 'state': '1', 'verify_time': ''}
                          for _ in range(int(order['total_num']))]


def prepay(order):
    """The WeChat prepay order that pays an order."""
    req = {'appid': 'YOUR_WECHAT_APP_ID', 'partnerid': '1000000001', 'prepayid': 'wx' + uuid.uuid4().hex[:28],
           'noncestr': uuid.uuid4().hex, 'timestamp': str(int(time.time())), 'order_num': order['order_num']}
    req['sign'] = sign_of(req).upper()
    return req


@route('order/orderQjnk', 'order/orderVip')
def card_order(p):
    user = user_of(p)
    if not user:
        return BAD_SESSION, '请先登录', None
    price = state['card_prices'].get(p.get('product_id'))
    if price is None:
        return '4000', '没有这种年卡', None
    return OK, '', prepay(new_order(user, p['product_id'], int(p.get('count') or 1), price))


def find_activity(activity_id):
    return next((a for a in state['activities'] if a['id'] == activity_id), None)


@route('order/addorder')
def add_order(p):
    user = user_of(p)
    if not user:
        return BAD_SESSION, '请先登录', None
    activity = find_activity(p.get('activity_id'))
    product = next((x for x in activity['product_list'] if x['id'] == p.get('product_id')), None) if activity else None
    if not product or activity['state'] == '3':
        return '4001', '活动不存在或已结束', None
    mine = [o for o in state['orders'] if o['user_id'] == user['user_id'] and o['paid'] and o['product_id'] == product['id']]
    count = int(p.get('count') or 1)
    if product['is_free'] == '1' and mine:
        return '4004', '已经报名过', None
    limit = int(product['user_nums'])
    if limit and sum(int(o['total_num']) for o in mine) + count > limit:
        return '4039', '已到达购买数量限制', None
    order = new_order(user, product['id'], count, product['price'], activity['id'], p.get('cell_number', ''))
    if product['is_free'] == '1':
        pay(order)
    return OK, '', prepay(order)


def order_view(order):
    activity = find_activity(order['activity_id'])
    product = next(x for x in activity['product_list'] if x['id'] == order['product_id'])
    view = {k: order[k] for k in ('order_num', 'activity_id', 'product_id', 'total_num', 'total_fee', 'add_time',
                                  'cell_number', 'code_list')}
    view.update({k: activity[k] for k in ('activity_name', 'activity_pic', 'begin_time', 'end_time', 'state',
                                          'is_member_free', 'exchange_time')})
    refundable = product['is_refund'] == '1' and product['is_free'] != '1' and activity['state'] != '3'
    view.update(product_name=product['product_name'], contact_name='', is_refund=product['is_refund'],
                allow_refund='1' if refundable else '0')
    return view


@route('order/getlist')
def order_list(p):
    user = user_of(p)
    if not user:
        return BAD_SESSION, '请先登录', None
    mine = [order_view(o) for o in reversed(state['orders'])
            if o['user_id'] == user['user_id'] and o['paid'] and o['activity_id']]
    mine = [o for o in mine if not p.get('state') or o['state'] == p['state']]
    return OK, '', {'total_count': str(len(mine)), 'order_list': mine}


def my_order(p):
    user = user_of(p)
    return user and next((o for o in state['orders'] if o['order_num'] == p.get('order_num')
                          and o['user_id'] == user['user_id'] and o['activity_id']), None)


@route('order/detail')
def order_detail(p):
    if not user_of(p):
        return BAD_SESSION, '请先登录', None
    order = my_order(p)
    if not order:
        return '4002', '订单不存在', None
    return OK, '', order_view(order)


@route('order/refund')
def refund(p):
    if not user_of(p):
        return BAD_SESSION, '请先登录', None
    order = my_order(p)
    code = order and next((c for c in order.get('code_list') or [] if c['ticket_code'] == p.get('ticket_code')), None)
    if not code:
        return '4002', '订单不存在', None
    if order_view(order)['allow_refund'] != '1' or code['state'] != '1':
        return '4010', '该票码不可退款', None
    code['state'] = '3'
    return OK, '', None


@route('activity/checkIsCollect')
def is_collected(p):
    user = user_of(p)
    if not user:
        return BAD_SESSION, '请先登录', None
    if p.get('activity_id') in state['collects'].get(user['user_id'], []):
        return OK, '', None
    return '4005', '未收藏', None


@route('activity/addCollect', 'activity/cancelCollect')
def collect(p):
    user = user_of(p)
    if not user:
        return BAD_SESSION, '请先登录', None
    mine = state['collects'].setdefault(user['user_id'], [])
    if p.get('activity_id') in mine:
        mine.remove(p['activity_id'])
    if not find_activity(p.get('activity_id')):
        return '4001', '活动不存在', None
    if p['path'] == 'activity/addCollect':
        mine.insert(0, p['activity_id'])
    return OK, '', None


@route('activity/collectList')
def collect_list(p):
    """Its screen reads the list whatever the code, so an unknown session gets an empty one."""
    user = user_of(p)
    found = page([find_activity(i) for i in state['collects'].get(user and user['user_id'], [])], p)
    return OK if user else BAD_SESSION, '' if user else '请先登录', {'total_count': found['total_count'],
                                                                  'activity_list': found['list'] or None}


@route('user/sendJihuoSms')
def card_sms(p):
    return send_sms('card', p['cell_number'])


@route('user/jihuo')
def activate(p):
    """Activates the unsold card of the type whose recharge code is given, for a year."""
    user = user_of(p)
    if not user:
        return BAD_SESSION, '请先登录', None
    card = next((c for c in state['cards'] if c['recharge_code'] == p.get('recharge_code') and c['type'] == p.get('type')
                 and 'user_id' not in c), None)
    if not card:
        return '4020', '激活码无效', None
    if not sms_ok('card', p.get('cell_number'), p.get('sms_code')):
        return '1003', '验证码错误', None
    now = int(time.time())
    card.update({k: p[k] for k in ('name', 'id_card', 'school_name', 'id_student')},
                user_id=user['user_id'], time_begin=str(now), time_end=str(now + 365 * 86400))
    if card['type'] == '1':
        user.update(vipcard_id=card['card_id'], vip_time_end=card['time_end'])
    else:
        user.update(scard_id=card['card_id'], scard_time_end=card['time_end'])
    return OK, '', None


@route('user/myCardInfo')
def card_info(p):
    user = user_of(p)
    if not user:
        return BAD_SESSION, '请先登录', None
    card = next((c for c in state['cards'] if c['card_id'] == p.get('card_id') and c.get('user_id') == user['user_id']), None)
    if not card:
        return '4021', '没有这张卡', None
    return OK, '', dict({k: card[k] for k in ('name', 'id_card', 'id_student', 'school_name', 'time_begin', 'time_end')},
                        vipcard_id=card['card_id'])


@route('other/getSysMsg')
def articles(p):
    found = page(state['articles'], p)
    return OK, '', {'total_count': found['total_count'], 'article_list': found['list'] or None}


@route('other/myNotice')
def notices(p):
    user = user_of(p)
    if not user:
        return BAD_SESSION, '请先登录', None
    found = page([n for n in state['notices'] if n['user_id'] == user['user_id']], p)
    return OK, '', {'total_count': found['total_count'], 'notice_list': found['list'] or None}


@route('other/addFeedback')
def add_feedback(p):
    user = user_of(p)
    state['feedback'].insert(0, {'user_id': user and user['user_id'], 'content': p['content']})
    return OK, '', None


@route('other/feedbackList')
def feedback_list(p):
    user = user_of(p)
    found = page([f for f in state['feedback'] if user and f['user_id'] == user['user_id']], p)
    return OK, '', {'total_count': found['total_count'], 'feedback_list': found['list'] or None}


@route('taobao/addOrder')
def taobao_order(p):
    """A Taobao order that the app reports paid, kept as it came and answered back."""
    order = {k: p.get(k) for k in ('taobao_order_num', 'pid', 'sessionkey', 'state', 'taobaoke_product_id')}
    state['taobao_orders'].append(order)
    return OK, '', order


@route('other/getAdvertiseList')
def ads(p):
    return OK, '', state['ads']


@route('Activity/checkIsShow')
def nine_block_nine(p):
    return OK, '', {'is_show': state['nine_show']}


@route('other/checkupdate')
def check_update(p):
    newer = version(state['app_version']) > version(p['local_version'])
    return OK, '', {'check_result': '1' if newer else '0', 'new_version': state['app_version'],
                    'download_url': '/static/update.apk'}


@route('activity/getlist')
def activity_list(p):
    def keep(a):
        for key in ('state', 'is_hot', 'activity_id', 'type', 'is_member_free'):
            if p.get(key) and a['id' if key == 'activity_id' else key] != p[key]:
                return False
        if p.get('is_member_only') and a['is_member_only'] not in p['is_member_only'].split(','):
            return False
        return not p.get('activity_name') or p['activity_name'] in a['activity_name']
    found = page([a for a in state['activities'] if keep(a)], p)
    return OK, '', {'total_count': found['total_count'], 'activity_list': found['list'] or None}


class Handler(BaseHTTPRequestHandler):

    def reply(self, status, body, kind='application/json; charset=utf-8'):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def absolute(self, value):
        """Links in replies start with /static/ or /page/; the app gets them with this host."""
        if isinstance(value, dict):
            return {k: self.absolute(v) for k, v in value.items()}
        if isinstance(value, list):
            return [self.absolute(v) for v in value]
        if isinstance(value, str) and value.startswith(('/static/', '/page/', '/upload/')):
            return 'http://%s%s' % (self.headers['Host'], value)
        return value

    def do_GET(self):
        if self.path.startswith('/static/'):
            name = os.path.basename(self.path)
            path = os.path.join(DRAWABLES, name)
            if name == 'update.apk':
                return self.reply(200, b'PK\x03\x04 update ' + state['app_version'].encode(),
                                  'application/vnd.android.package-archive')
            if os.path.isfile(path):
                with open(path, 'rb') as f:
                    return self.reply(200, f.read(), 'image/png')
        if self.path == '/__requests':
            return self.reply(200, json.dumps(state['answered']).encode('utf-8'))
        if self.path.startswith('/__sms/'):
            codes = [c for (_, phone), c in state['sms'].items() if phone == self.path[7:]]
            codes += [c['code'] for c in v2.state['captchas'].values() if c['phone'] == self.path[7:]]
            return self.reply(200, (codes[-1] if codes else '').encode())
        if self.path.startswith('/__push/'):
            with lock:
                queued = v2.state['pushes'].get(self.path[8:]) or [None]
                message = queued.pop(0)
            return self.reply(200, json.dumps(self.absolute(message), ensure_ascii=False).encode('utf-8') if message else b'')
        uploads = dict(state['uploads'], **v2.state['uploads'])
        if self.path.startswith('/upload/') and os.path.basename(self.path) in uploads:
            return self.reply(200, uploads[os.path.basename(self.path)], 'image/png')
        if self.path.startswith('/page/'):
            title = os.path.basename(self.path)
            html = '<html><head><title>%s</title></head><body><h1>%s</h1></body></html>' % (title, title)
            return self.reply(200, html.encode('utf-8'), 'text/html; charset=utf-8')
        self.reply(404, b'{}')

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        if self.path == '/__reset':
            with lock:
                reset(json.loads(body or '{}'))
            return self.reply(200, b'{}')
        if self.path == '/__down':
            state['down'] = json.loads(body or '[]')
            return self.reply(200, b'{}')
        if self.path.startswith('/__pay/'):
            with lock:
                order = next(o for o in state['orders'] if o['order_num'] == self.path[7:])
                pay(order)
            return self.reply(200, b'{}')
        if self.path.startswith('/v2/'):
            return self.v2(self.path[4:], {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()})
        path = self.path.split('/V1/', 1)[-1]
        try:
            request = json.loads(parse_qs(body)['data'][0])
            param = request['param']
        except (KeyError, ValueError):
            return self.answer(path, '4000', 'bad request', None)
        if request.get('sign') != sign_of(param) or param.get('appkey') != APP_KEY:
            return self.answer(path, '4001', 'bad sign', None)
        if path not in routes or path in state.get('down', []):
            return self.reply(404 if path not in routes else 503, b'{}')
        with lock:
            code, msg, data = routes[path](dict(param, path=path))
        self.answer(path, code, msg, data)

    def v2(self, name, form):
        if name not in v2.routes or 'v2/' + name in state.get('down', []):
            return self.reply(404 if name not in v2.routes else 503, b'{}')
        with lock:
            code, data = v2.routes[name](form)
            state['answered'].append('v2/' + name)
        print('v2/%s -> %d' % (name, code), flush=True)
        self.reply(200, json.dumps({'code': code, 'data': self.absolute(data)}, ensure_ascii=False).encode('utf-8'))

    def answer(self, path, code, msg, data):
        out = {'code': code, 'msg': msg}
        if data is not None:
            out['data'] = self.absolute(data)
        state['answered'].append(path)
        print('%s -> %s %s' % (path, code, msg), flush=True)
        self.reply(200, json.dumps(out, ensure_ascii=False).encode('utf-8'))

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    reset()
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print('listening on %d' % server.server_address[1], flush=True)
    server.serve_forever()
