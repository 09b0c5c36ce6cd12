// As geometry.vert, for instanced draws: each instance has five vec4s in instanceData, its world
// matrix (four columns) and its colour (all zero: use the mesh colours).
#extension GL_ARB_draw_instanced : enable

uniform bool is_point_light;
uniform float light_intensity;
uniform vec3 light_position;
uniform vec4 instanceData[100];
uniform int nrOfInstances;

varying vec4 color;

void main()
{
    vec4 vertex = gl_Vertex;
    vec3 normal = gl_Normal;
    vec4 vertexColor = gl_Color;
    if (nrOfInstances > 0)
    {
        int i = gl_InstanceIDARB * 5;
        mat4 world = mat4(instanceData[i], instanceData[i + 1], instanceData[i + 2], instanceData[i + 3]);
        vertex = world * vertex;
        normal = mat3(world[0].xyz, world[1].xyz, world[2].xyz) * normal;
        if (instanceData[i + 4] != vec4(0.0))
        {
            vertexColor = instanceData[i + 4];
        }
    }
    vec4 eye = gl_ModelViewMatrix * vertex;
    gl_ClipVertex = eye;
    gl_Position = gl_ProjectionMatrix * eye;

    vec3 n = normalize(gl_NormalMatrix * normal);
    vec3 l = is_point_light ? normalize(light_position - eye.xyz) : vec3(0.0, 0.0, 1.0);
    float light = light_intensity * (0.5 + abs(dot(n, l)));
    color = vec4(min(vertexColor.rgb * light, 1.0), vertexColor.a);
}
