"""The backend of the app's other version (localstrip/ui and HttpUtils), part of the stand-in server.

A call is a POST of form fields to /v2/<name>, with the caller's uid and token; the reply is
{"code": ..., "data": ...}, code 200 being success. Its data is the seed's "v2" member and what
the calls change.
"""
import base64
import random
import time
import uuid

state = {}
routes = {}


def route(name):
    def add(fn):
        routes[name] = fn
        return fn
    return add


def reset(seed):
    state.clear()
    state.update(seed)
    state.update(tokens={}, captchas={}, uploads={}, messages=[], reports=[], feedback=[], push={}, pushes={})
    state.setdefault('sent', {})


def now():
    """The backend's clock, China time, as the app reads it."""
    return time.strftime('%Y-%m-%d %H:%M:%S', time.gmtime(time.time() + 8 * 3600))


def ok(data=None):
    return 200, data


def me(f):
    return by_uid(state['tokens'].get(f.get('token')))


def by_uid(uid):
    return next((u for u in state['users'] if u['uid'] == uid), None)


def by_phone(phone):
    return next((u for u in state['users'] if u['phone'] == phone), None)


def play_of(play_id):
    return next((p for p in state['plays'] if p['id'] == play_id), None)


def logged_in(user):
    token = uuid.uuid4().hex
    state['tokens'][token] = user['uid']
    return {k: user[k] for k in ('uid', 'phone', 'name', 'avatar', 'gender')} | {'token': token}


@route('login')
def login(f):
    user = by_phone(f.get('phone'))
    if not user or user['password'] != f.get('password'):
        return 401, None
    return ok(logged_in(user))


@route('captcha')
def captcha(f):
    """Sends a code to the phone, as an SMS gateway would (here, to the log), and answers with a
    token, not the code: the next call names the phone by the token and proves it with the code.
    A phone gets one a minute, three a day: "sent" keeps their times."""
    phone, kind = f.get('phone', ''), f.get('type')
    if len(phone) != 11 or not phone.isdigit() or phone[0] != '1':
        return 302, None
    if (by_phone(phone) is None) == (kind == 'password'):
        return 401, None
    sent = [t for t in state['sent'].get(phone, []) if t > time.time() - 86400]
    if sent and sent[-1] > time.time() - 60:
        return 400, None
    if len(sent) >= 3:
        return 402, None
    state['sent'][phone] = sent + [time.time()]
    code, token = '%06d' % random.randint(0, 999999), uuid.uuid4().hex
    state['captchas'][token] = {'phone': phone, 'type': kind, 'code': code}
    print('SMS to %s: %s (v2 %s)' % (phone, code, kind), flush=True)
    return ok({'token': token})


def captcha_of(f, kind):
    """The phone that a captcha token of this type names, when the call brings its code; a token
    serves once."""
    c = state['captchas'].get(f.get('captcha_token'))
    if not c or c['type'] != kind or c['code'] != f.get('captcha'):
        return None
    del state['captchas'][f['captcha_token']]
    return c['phone']


@route('register')
def register(f):
    phone = captcha_of(f, 'register')
    if not phone or by_phone(phone):
        return 401, None
    user = {'uid': str(max(int(u['uid']) for u in state['users']) + 1), 'phone': phone, 'password': f['password'],
            'name': f['name'], 'gender': f.get('gender') or '男', 'avatar': '', 'introduction': '', 'service_ids': [],
            'city': '西安', 'time': now(), 'sort': '游客', 'auths': {}, 'albums': []}
    state['users'].append(user)
    return ok(logged_in(user))


@route('password')
def password(f):
    phone = captcha_of(f, 'password')
    if not phone:
        return 401, None
    by_phone(phone)['password'] = f['password']
    return ok()


@route('phone')
def phone(f):
    user = me(f)
    new = captcha_of(f, 'phone')
    if not user or not new or by_phone(new):
        return 401, None
    user['phone'] = new
    return ok()


@route('push_token')
def push_token(f):
    user = me(f)
    if not user:
        return 401, None
    state['push'][user['uid']] = f.get('push_user_id')
    return ok()


def user_view(u, full=False):
    view = {'beanType': 130, 'id': u['uid'], 'avatar': u['avatar'], 'name': u['name']}
    if full:
        names = [s['name'] for s in state['services'] if s['id'] in u['service_ids']]
        view.update({k: u[k] for k in ('gender', 'introduction', 'phone', 'city', 'time', 'sort')},
                    service=' , '.join(names), plays=[play_view(p, u) for p in state['plays'] if p['uid'] == u['uid']],
                    auths=[{'beanType': 0, 'param': t} for t, a in u['auths'].items() if a['status'] == '1'],
                    albums=[{'beanType': 0, 'id': str(i), 'param': url} for i, url in enumerate(u['albums'])], users=[])
    return view


def play_view(p, viewer=None):
    owner = by_uid(p['uid'])
    advisories = [a for a in state['advisories'] if a['play_id'] == p['id']]
    view = {k: v for k, v in p.items() if k not in ('sorts', 'duration_index', 'topic_id')}
    view.update(beanType=110, name=owner['name'], avatar=owner['avatar'], advisory=advisory_view(advisories[-1]) if advisories else None,
                isFavorite=bool(viewer) and p['id'] in viewer.get('favorites', []))
    return view


def advisory_view(a):
    asker = by_uid(a['uid'])
    owner = by_uid(play_of(a['play_id'])['uid'])
    return {'id': a['id'], 'advisoryUid': asker['uid'], 'advisoryAvatar': asker['avatar'], 'advisoryContent': a['content'],
            'advisoryName': asker['name'], 'advisoryAddTime': a['time'], 'replyContent': a.get('reply', ''),
            'replayName': owner['name'] if a.get('reply') else ''}


def page(items, f):
    offset, limit = int(f.get('offset') or 0), int(f.get('limit') or 10)
    return items[offset:offset + limit]


@route('plays')
def plays(f):
    """Plays by owner, topic, or the filters: every service in sorts ("1" guide, "2" car, "3"
    hotel), the duration's and the price's index, and room for users ("0" any, "99" over six)."""
    def keep(p):
        if f.get('user_id'):
            return p['uid'] == f['user_id']
        if f.get('topic_id'):
            return p.get('topic_id') == f['topic_id']
        if f.get('sorts') and not set(f['sorts'].split(',')) <= set(p['sorts']):
            return False
        if f.get('duration') not in (None, '', '0') and p['duration_index'] != f['duration']:
            return False
        price = float(p['price'])
        if f.get('price') not in (None, '', '0') and not {'1': price < 100, '2': 100 <= price <= 300, '3': price > 300}[f['price']]:
            return False
        users = int(f.get('users') or 0)
        return int(p['limitNum']) > 6 if users == 99 else int(p['limitNum']) >= users
    return ok([play_view(p, me(f)) for p in page([p for p in state['plays'] if keep(p)], f)])


@route('home')
def home(f):
    mixed = [play_view(p, me(f)) for p in state['plays'][:4]]
    mixed.insert(1, {'beanType': 120, 'id': '0', 'topics': [dict(t, beanType=120) for t in state['topics']]})
    guides = [user_view(u) for u in state['users'] if u['sort'] == '导游']
    mixed.insert(3, {'beanType': 130, 'id': '0', 'users': guides})
    return ok({'plays': mixed, 'ads': state['ads']})


@route('play')
def play(f):
    p = play_of(f.get('play_id'))
    return ok(play_view(p, me(f))) if p else (404, None)


@route('collect')
def collect(f):
    user, p = me(f), play_of(f.get('play_id'))
    if not user or not p:
        return 401, None
    favorites = user.setdefault('favorites', [])
    if p['id'] in favorites:
        favorites.remove(p['id'])
    if f.get('action') == '1':
        favorites.insert(0, p['id'])
        notice('collect', user, p)
    return ok()


@route('collects')
def collects(f):
    user = me(f)
    if not user:
        return 401, None
    return ok([play_view(play_of(i), user) for i in page(user.get('favorites', []), f)])


@route('advisories')
def advisories(f):
    return ok([advisory_view(a) for a in state['advisories'] if a['play_id'] == f.get('play_id')])


@route('advisory')
def advisory(f):
    user = me(f)
    if not user or not play_of(f.get('play_id')):
        return 401, None
    state['advisories'].append({'id': str(len(state['advisories']) + 1), 'play_id': f['play_id'], 'uid': user['uid'],
                                'content': f['content'], 'time': int(time.time() * 1000)})
    notice('advisory', user, play_of(f['play_id']))
    return ok()


@route('reply')
def reply(f):
    """Only the play's owner answers its advisories."""
    user = me(f)
    a = next((a for a in state['advisories'] if a['id'] == f.get('advisory_id')), None)
    if not user or not a or play_of(a['play_id'])['uid'] != user['uid']:
        return 401, None
    a['reply'] = f['content']
    return ok()


@route('user')
def user(f):
    u = by_uid(f.get('user_id'))
    return ok(user_view(u, True)) if u else (404, None)


@route('set_user')
def set_user(f):
    """Changes the one field given and answers its new value."""
    user = me(f)
    if not user:
        return 401, None
    for field in ('name', 'gender', 'introduction'):
        if f.get(field):
            user[field] = f[field]
            return ok(f[field])
    if f.get('service_ids'):
        user['service_ids'] = f['service_ids'].split(',')
        return ok(user_view(user, True)['service'])
    return 400, None


@route('services')
def services(f):
    user = me(f)
    if not user:
        return 401, None
    return ok([dict(s, status='1' if s['id'] in user['service_ids'] else '0') for s in state['services']])


@route('avatar')
def avatar(f):
    user = me(f)
    if not user:
        return 401, None
    name = 'v2_%s_%d.png' % (user['uid'], len(state['uploads']))
    state['uploads'][name] = base64.b64decode(f['image'])
    user['avatar'] = '/upload/' + name
    return ok(user['avatar'])


@route('auths')
def auths(f):
    user = me(f)
    if not user:
        return 401, None
    return ok({'authList': [dict(user['auths'].get(t, {'status': '0', 'time': '', 'note': ''}), type=t)
                            for t in ('identity', 'student', 'guide', 'driver')]})


def stored(kind):
    def store(f):
        user = me(f)
        if not user:
            return 401, None
        state[kind].append(dict(f, uid=user['uid'], time=now()))
        return ok()
    return store


routes['feedback'] = stored('feedback')
routes['report'] = stored('reports')


def push(uid, message):
    """Queues a push message for the device that the user bound last; the push service takes it."""
    if state['push'].get(uid):
        state['pushes'].setdefault(state['push'][uid], []).append(dict(message, time=now()))


@route('send')
def send(f):
    """A letter to the user "to", pushed to that user's device."""
    user = me(f)
    if not user or not by_uid(f.get('to')):
        return 401, None
    state['messages'].append(dict(f, uid=user['uid'], time=now()))
    push(f['to'], {'message_type': 'letter', 'content': f.get('body'), 'type': f.get('type'),
                   'who': {'uid': user['uid'], 'nickname': user['name'], 'avatar': user['avatar']}})
    return ok()


def notice(kind, user, p):
    """Tells the play's owner that a user asked about it, or collected it."""
    push(p['uid'], {'message_type': 'notice', 'notice_type': kind, 'user': {'nickname': user['name']}, 'play': {'title': p['title']}})


@route('auth')
def auth(f):
    """An authentication asked for waits for review (status 3)."""
    user = me(f)
    if not user or f.get('type') not in ('identity', 'student', 'guide', 'driver') or not f.get('number'):
        return 401, None
    user['auths'][f['type']] = {'status': '3', 'time': now(), 'note': ''}
    return ok()


@route('album_add')
def album_add(f):
    user = me(f)
    if not user:
        return 401, None
    name = 'v2_album_%s_%d.png' % (user['uid'], len(state['uploads']))
    state['uploads'][name] = base64.b64decode(f['image'])
    user['albums'].append('/upload/' + name)
    return ok()


@route('album_del')
def album_del(f):
    user = me(f)
    index = int(f.get('id') or -1)
    if not user or not 0 <= index < len(user['albums']):
        return 401, None
    del user['albums'][index]
    return ok()
